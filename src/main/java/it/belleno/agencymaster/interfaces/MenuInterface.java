/*
 * Single callback that receives the position of a clicked menu row.
 */
package it.belleno.agencymaster.interfaces;

public interface MenuInterface {

    public void onMenuRowClick(int position);

}

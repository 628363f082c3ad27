/*
 * Callbacks for item taps and list loading, each passing a model with its Class.
 */
package it.belleno.agencymaster.interfaces;

public interface ListFragmentListener<T> {

	public void onItemClickListener(int tapType, T model, Class<T> c);

	public void onListLoaded(T model, Class<T> c);

}

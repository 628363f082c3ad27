/*
 * Callback pair for a task outcome; success and error both deliver a T.
 */
package it.belleno.agencymaster.interfaces;

public interface AsyncTaskCompleteListener<T> {
	public void onTaskComplete(T result);

    public void onTaskError(T result);

}

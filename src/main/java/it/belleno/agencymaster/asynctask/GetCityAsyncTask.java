/*
 * Loads the city list from the server on a worker thread and reports it to a listener. The caller
 * supplies a progress dialog, which is shown on the UI thread before the request starts. The
 * request passed to execute goes to RestService.getCities. onPostExecute sends a null response to
 * onTaskError and any other response to onTaskComplete.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestCity;
import it.belleno.agencymaster.classes.GetResponseCity;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetCityAsyncTask extends AsyncTask<GetRequestCity, String, GetResponseCity> {

    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;

    /** progress dialog shown while the request is running. */
    private ProgressDialog progressDialog = null;

    /**
     * Constructor
     */
    public GetCityAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx, ProgressDialog progressDialog) {
        this.ctx = ctx;
        this.callback = callback;
        this.progressDialog=progressDialog;
    }


    /**
     * The dialog is optional: a null one is simply skipped. This task only shows it and never
     * closes it.
     */
    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Only the first request in params is used, so execute needs at least one.
     */
    @Override
    protected GetResponseCity doInBackground(GetRequestCity... params) {
        // Now make the call to the server
        return new RestService().getCities(params[0], ctx);
    }

    /**
     * callback is used without a check, so the listener given to the constructor must not be null.
     */
    @Override
    protected void onPostExecute(GetResponseCity result) {
        super.onPostExecute(result);
        if (result == null) {
            callback.onTaskError(result);
        } else {
            callback.onTaskComplete(result);
        }

    }
}

/*
 * Fetches construction-house data in the background and reports the response to a listener.
 * Construction may supply a progress dialog, which onPreExecute shows on the UI thread before any
 * network work begins. doInBackground passes the first request to RestService.getConstructionHouse
 * on a worker thread. onPostExecute, on the UI thread again, calls onTaskError for a null response
 * and onTaskComplete otherwise.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestConstructionHouse;
import it.belleno.agencymaster.classes.GetResponseConstructionHouse;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetConstructionHouseAsyncTask extends AsyncTask<GetRequestConstructionHouse, String, GetResponseConstructionHouse> {

    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;
    private boolean _isError = false;

    /**
     * progress dialog shown while the request is running.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Constructor
     */
    public GetConstructionHouseAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx) {
        // Leaves progressDialog null, so onPreExecute skips showing anything.
        this.ctx = ctx;
        this.callback = callback;
    }

    /**
     * Constructor for progressDialog
     */
    public GetConstructionHouseAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx, ProgressDialog progressDialog) {
        // Only shows the supplied dialog; nothing in this task closes it, so the caller keeps that
        // job.
        this.ctx = ctx;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }


    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Only params[0] is used, so at least one request must be passed to execute.
     */
    @Override
    protected GetResponseConstructionHouse doInBackground(GetRequestConstructionHouse... params) {
        // Now make the call to the server
        _isError = false;
        return new RestService().getConstructionHouse(params[0], ctx);
    }

    /**
     * The listener gets null on failure, and it is called without a check, so a listener must
     * always be supplied.
     */
    @Override
    protected void onPostExecute(GetResponseConstructionHouse result) {
        super.onPostExecute(result);
        if (result == null) {
            callback.onTaskError(result);
        } else {
            callback.onTaskComplete(result);
        }

    }

}

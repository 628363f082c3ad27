/*
 * Loads the list of provinces from the server on a worker thread and reports it to a listener. The
 * caller passes a progress dialog, which onPreExecute shows on the UI thread before the request.
 * doInBackground forwards the first request to RestService.getProvinces. onPostExecute sends a
 * null response to onTaskError and any other response to onTaskComplete.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestProvince;
import it.belleno.agencymaster.classes.GetResponseProvince;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetProvinceAsyncTask extends AsyncTask<GetRequestProvince, String, GetResponseProvince> {

    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;
    /** progress dialog shown while the request is running. */
    private ProgressDialog progressDialog = null;

        /**
         * Constructor
         */
        public GetProvinceAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx, ProgressDialog progressDialog) {
            // A null dialog is allowed and simply not shown. A non-null one is shown but not
            // closed by this task.
            this.ctx = ctx;
            this.callback = callback;
            this.progressDialog=progressDialog;
        }


    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

        /**
         * Only params[0] is used, so execute must be given one request.
         */
        @Override
        protected GetResponseProvince doInBackground(GetRequestProvince... params) {
            // Now make the call to the server
            return new RestService().getProvinces(params[0], ctx);
        }

        /**
         * The listener is called without a null check and receives the null response on failure,
         * so it must be supplied and must not read from that argument.
         */
        @Override
        protected void onPostExecute(GetResponseProvince result) {
            super.onPostExecute(result);
            if (result == null) {
                callback.onTaskError(result);
            } else {
                callback.onTaskComplete(result);
            }

        }
}

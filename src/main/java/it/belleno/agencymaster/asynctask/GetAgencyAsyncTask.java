/*
 * Fetches agency data from the server without blocking the UI thread and hands the outcome to an
 * optional listener. AsyncTask runs onPreExecute and onPostExecute on the UI thread, with
 * doInBackground on a worker thread in between. The request given to execute reaches
 * RestService.getAgency in doInBackground, and the response it returns is passed to onPostExecute.
 * A null response goes to onTaskError and any other response goes to onTaskComplete.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestAgency;
import it.belleno.agencymaster.classes.GetResponseAgency;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetAgencyAsyncTask extends AsyncTask<GetRequestAgency, String, GetResponseAgency> {


    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;

    /** progress dialog shown while the request is running. */
    private ProgressDialog progressDialog = null;

        /**
         * Constructor
         */
        public GetAgencyAsyncTask(Context ctx) {
            // Without a listener the request still runs, but onPostExecute has no one to report
            // the result to.
            this.ctx = ctx;
        }

    /**
     * Constructor
     */
    public GetAgencyAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

        /**
         * Only params[0] is sent, so execute must receive at least one request and any extra ones
         * are ignored.
         */
        @Override
        protected GetResponseAgency doInBackground(GetRequestAgency... params) {
            // Now make the call to the server
            return new RestService().getAgency(params[0], ctx);
        }

        @Override
        protected void onPostExecute(GetResponseAgency result) {
            super.onPostExecute(result);
            // This check lets the context-only constructor work, since that constructor leaves
            // callback null.
            if (callback != null) {
                if (result == null) {
                    callback.onTaskError(result);
                } else {
                    callback.onTaskComplete(result);
                }
            }

        }
}

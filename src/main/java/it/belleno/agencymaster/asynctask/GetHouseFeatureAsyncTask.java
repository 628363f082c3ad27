/*
 * Requests house features from the server on a worker thread and reports them to a listener. It
 * uses the same request and response types as the construction-feature task but calls
 * RestService.getHouseFeature. The single constructor takes a progress dialog, which onPreExecute
 * shows when it is non-null. onPostExecute passes a null response to onTaskError and any other
 * response to onTaskComplete.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestFeature;
import it.belleno.agencymaster.classes.GetResponseFeature;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetHouseFeatureAsyncTask extends AsyncTask<GetRequestFeature, String, GetResponseFeature> {

    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;
    private boolean _isError = false;

        /** progress dialog shown while the request is running. */
    private ProgressDialog progressDialog = null;

        /**
         * Constructor for progressDialog
         */
        public GetHouseFeatureAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx, ProgressDialog progressDialog) {
            // A null dialog is accepted; onPreExecute then shows nothing. The task never closes a
            // dialog it is given.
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
         * Only params[0] is sent, so execute must be called with one request.
         */
        @Override
        protected GetResponseFeature doInBackground(GetRequestFeature... params) {
            // Now make the call to the server
            _isError=false;
            return new RestService().getHouseFeature(params[0], ctx);
        }

        /**
         * callback is used without a null check, so the constructor must receive a listener.
         */
        @Override
        protected void onPostExecute(GetResponseFeature result) {
            super.onPostExecute(result);
            if (result == null) {
                callback.onTaskError(result);
            } else {
                callback.onTaskComplete(result);
            }

        }
    }

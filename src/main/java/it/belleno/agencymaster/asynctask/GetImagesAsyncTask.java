/*
 * Loads images from the server on a worker thread and delivers them to a listener. doInBackground
 * hands the first request given to execute to RestService.getImages. onPostExecute runs on the UI
 * thread and routes a null response to onTaskError and any other to onTaskComplete.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestImages;
import it.belleno.agencymaster.classes.GetResponseImages;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetImagesAsyncTask extends AsyncTask<GetRequestImages, String, GetResponseImages> {

    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;

    /** progress dialog shown while the request is running. */
    private ProgressDialog progressDialog = null;


        /**
         * Constructor
         */
        public GetImagesAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx) {
            // The listener is required here, because onPostExecute calls it without checking for
            // null.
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
         * Only params[0] is sent, so at least one request must be passed to execute.
         */
        @Override
        protected GetResponseImages doInBackground(GetRequestImages... params) {
            // Now make the call to the server
            return new RestService().getImages(params[0], ctx);
        }

        /**
         * On error the listener receives the null response itself, so it must not read fields from
         * it.
         */
        @Override
        protected void onPostExecute(GetResponseImages result) {
            super.onPostExecute(result);
            if (result == null) {
                callback.onTaskError(result);
            } else {
                callback.onTaskComplete(result);
            }

        }
}

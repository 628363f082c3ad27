/*
 * Requests header image data from the server off the UI thread and optionally reports it to a
 * listener. doInBackground passes the first request given to execute to RestService.getHeaderIMG.
 * onPostExecute then calls onTaskError with a null response or onTaskComplete with any other. When
 * the task was built without a listener, it skips the report.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestHeaderIMG;
import it.belleno.agencymaster.classes.GetResponseHeaderIMG;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetHeaderIMGAsyncTask extends AsyncTask<GetRequestHeaderIMG, String, GetResponseHeaderIMG> {

    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;

    /**
     * progress dialog shown while the request is running.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Constructor
     */
    public GetHeaderIMGAsyncTask(Context ctx) {
        // Built this way, callback stays null; onPostExecute then reports nothing, and the request
        // runs only for its effect inside RestService.
        this.ctx = ctx;
    }

    /**
     * Constructor
     */
    public GetHeaderIMGAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx) {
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
     * Only the first request is sent, so execute must receive at least one.
     */
    @Override
    protected GetResponseHeaderIMG doInBackground(GetRequestHeaderIMG... params) {
        // Now make the call to the server
        return new RestService().getHeaderIMG(params[0], ctx);
    }

    @Override
    protected void onPostExecute(GetResponseHeaderIMG result) {
        super.onPostExecute(result);
        // This guard is what makes the context-only constructor usable.
        if (callback != null) {
            if (result == null) {
                callback.onTaskError(result);
            } else {
                callback.onTaskComplete(result);
            }
        }

    }
}

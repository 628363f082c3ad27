/*
 * Fetches typologic data for one request through RestService off the main thread and tags the
 * response with the request's Key. It then reports the response on the main thread to an optional
 * listener, with a null response treated as an error.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestTypologic;
import it.belleno.agencymaster.classes.GetResponseTypologic;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetTypologicAsyncTask extends AsyncTask<GetRequestTypologic, String, GetResponseTypologic> {

    private ProgressDialog progressDialog = null;
    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;

    /**
     * With no listener the fetch still runs, but onPostExecute drops its result.
     */
    public GetTypologicAsyncTask(Context ctx) {
        this.ctx = ctx;
    }

    public GetTypologicAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected GetResponseTypologic doInBackground(GetRequestTypologic... items) {

        GetResponseTypologic result = new RestService().getTypologic(items[0], ctx);

        if (result != null) {
            // Stamping Key onto the response lets a listener that receives several of these match
            // each result to the request that produced it; a null result carries no key.
            result.Key = items[0].Key;
        }

        return result;

    }

    @Override
    protected void onPostExecute(GetResponseTypologic result) {
        super.onPostExecute(result);

        if (callback != null) {
            if (result == null) {
                this.callback.onTaskError(result);
            } else {
                this.callback.onTaskComplete(result);
            }
        }
    }
}

/*
 * Fetches zones for one request through RestService off the main thread, showing the given dialog
 * first if it is non-null. It then passes the response to the listener on the main thread:
 * onTaskError for null, onTaskComplete otherwise.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestZone;
import it.belleno.agencymaster.classes.GetResponseZone;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetZoneAsyncTask extends AsyncTask<GetRequestZone, String, GetResponseZone>
{
    private ProgressDialog progressDialog = null;
    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;

    /**
     * This is the only constructor. callback is used without a null check in onPostExecute, so it
     * must be non-null; pd may be null.
     */
    public GetZoneAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx, ProgressDialog pd)
    {
        this.ctx = ctx;
        this.callback = callback;
        progressDialog = pd;
    }

    @Override
    protected void onPreExecute()
    {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected GetResponseZone doInBackground(GetRequestZone... items)
    {
        // Only items[0] is sent.
        return new RestService().getZones(items[0], ctx);
    }

    @Override
    protected void onPostExecute(GetResponseZone result)
    {
        super.onPostExecute(result);
        if (result == null) {
            this.callback.onTaskError(result);
        } else {
            this.callback.onTaskComplete(result);
        }
    }
}

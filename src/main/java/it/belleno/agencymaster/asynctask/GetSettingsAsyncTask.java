/*
 * Fetches settings through RestService on a background thread and reports on the main thread to an
 * optional listener: null means error, and anything else means completion.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestSettings;
import it.belleno.agencymaster.classes.GetResponseSettings;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetSettingsAsyncTask extends AsyncTask<GetRequestSettings, String, GetResponseSettings>
{
    private ProgressDialog progressDialog = null;
    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;

    /**
     * Without a listener the request still runs, but onPostExecute discards the result.
     */
    public GetSettingsAsyncTask(Context ctx)
    {
        this.ctx = ctx;
    }

    /**
     * The listener gets onTaskComplete with the settings response, or onTaskError when it is null.
     */
    public GetSettingsAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected GetResponseSettings doInBackground(GetRequestSettings... items)
    {
        // Only the first request passed to execute is sent.
        return new RestService().getSettings(items[0], ctx);
    }

    @Override
    protected void onPostExecute(GetResponseSettings result)
    {
        super.onPostExecute(result);

        // The check is needed because the one-argument constructor leaves callback null.
        if (callback != null) {
            if (result == null) {
                this.callback.onTaskError(result);
            } else {
                this.callback.onTaskComplete(result);
            }
        }
    }
}

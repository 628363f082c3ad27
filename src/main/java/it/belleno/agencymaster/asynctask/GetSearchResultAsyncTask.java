/*
 * Runs one search request through RestService on a background thread and delivers the outcome to a
 * listener on the main thread. When a progress dialog is supplied, it is shown before the
 * background work starts. The listener gets onTaskError for a null result and onTaskComplete
 * otherwise, so a null return is the only failure signal it sees.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belleno.agencymaster.classes.GetRequestSearch;
import it.belleno.agencymaster.classes.GetResponseSearch;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetSearchResultAsyncTask extends AsyncTask<GetRequestSearch, String, GetResponseSearch>
{
    private boolean _isError = false;
    private ProgressDialog progressDialog = null;
    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;

    public GetSearchResultAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx)
    {
        this.ctx = ctx;
        this.callback = callback;
    }

    /**
     * Same as the two-argument form, plus a dialog that onPreExecute shows if it is non-null.
     */
    public GetSearchResultAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx, ProgressDialog pd)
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
    protected GetResponseSearch doInBackground(GetRequestSearch... items)
    {
        _isError = false;
        // Only items[0] is sent, so execute must be given at least one request.
        return new RestService().getSearchResult(items[0], ctx);
    }

    @Override
    protected void onPostExecute(GetResponseSearch result)
    {
        super.onPostExecute(result);
        if (result == null) {
            this.callback.onTaskError(result);
        } else {
            this.callback.onTaskComplete(result);
        }
    }
}

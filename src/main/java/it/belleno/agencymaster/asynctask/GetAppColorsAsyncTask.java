/*
 * Keeps the app's color scheme in the AppColors singleton, first from a copy saved on the device
 * and then from the server. onPreExecute runs on the UI thread and loads the last saved JSON from
 * SharedPreferences into AppColors. doInBackground then requests fresh colors, applies them to the
 * singleton and saves the whole singleton back as JSON for the next run. No listener is notified,
 * so the new colors reach the rest of the app only through AppColors and the stored preference.
 */
package it.belleno.agencymaster.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.GetRequestColors;
import it.belleno.agencymaster.classes.GetResponseColors;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.services.RestService;

public class GetAppColorsAsyncTask extends AsyncTask<GetRequestColors, String, Void> {

    private AsyncTaskCompleteListener<IGetResponse> callback;
    private Context ctx;
    /**
     * The preference key comes from the class name, e.g.
     * "it.belleno.agencymaster.asynctask.GetAppColorsAsyncTask.colors". Renaming or moving the
     * class makes the colors saved earlier unreachable.
     */
    private final static String COLORS_SP_NAME = GetAppColorsAsyncTask.class.getName() + ".colors";

    /**
     * progress dialog shown while the request is running.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Constructor
     */
    public GetAppColorsAsyncTask(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Constructor
     */
    public GetAppColorsAsyncTask(AsyncTaskCompleteListener<IGetResponse> callback, Context ctx) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        // The preference file is named by the app_name string resource, and doInBackground opens
        // that same file, so the two lookups must stay in step.
        SharedPreferences pref = ctx.getSharedPreferences(ctx.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        String colors = pref.getString(COLORS_SP_NAME,"");
        // When nothing has been saved, getString returns the given default, which has length zero.
        // AppColors is then left as it is until the server answers.
        if(colors.length() > 0) {
            AppColors.getInstance().setFromJson(colors);
        }
    }

    @Override
    protected Void doInBackground(GetRequestColors... params) {
        // Now make the call to the server
        GetResponseColors respColors = new RestService().getAppColors(params[0], ctx);
        // A null response leaves both AppColors and the stored copy unchanged, so the colors
        // restored in onPreExecute stay in effect.
        if(respColors != null) {
            AppColors.getInstance().setFromClass(respColors.data);
            SharedPreferences pref = ctx.getSharedPreferences(ctx.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = pref.edit();
            // The singleton is serialized after setFromClass, so the stored JSON holds the state
            // after the server data was applied. setFromJson reads this state back on the next
            // run.
            String colorValues = new Gson().toJson( AppColors.getInstance() );
            spEditor.putString(COLORS_SP_NAME, colorValues);
            // commit writes synchronously, which blocks only the worker thread here because
            // doInBackground runs off the UI thread.
            spEditor.commit();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }
}

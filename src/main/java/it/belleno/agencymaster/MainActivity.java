/*
 * Runs the app's start-up screen. It shows a loading dialog that cannot be dismissed, fetches
 * remote settings, and then moves through a chain of background tasks whose results come back
 * through onTaskComplete or onTaskError, which choose the next step. The order is: settings, an
 * optional update prompt, the location permission, a two-second delay, then colors, header image
 * and agency started together, then the three typologic lists, and finally constructions. After
 * that it opens the highlighted house list and finishes. Each chained task gets this activity as
 * its listener, and they all share one progress dialog.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import it.belleno.agencymaster.asynctask.GetAgencyAsyncTask;
import it.belleno.agencymaster.asynctask.GetAppColorsAsyncTask;
import it.belleno.agencymaster.asynctask.GetConstructionAsyncTask;
import it.belleno.agencymaster.asynctask.GetHeaderIMGAsyncTask;
import it.belleno.agencymaster.asynctask.GetSettingsAsyncTask;
import it.belleno.agencymaster.asynctask.GetTypologicAsyncTask;
import it.belleno.agencymaster.classes.GetRequestAgency;
import it.belleno.agencymaster.classes.GetRequestColors;
import it.belleno.agencymaster.classes.GetRequestConstruction;
import it.belleno.agencymaster.classes.GetRequestHeaderIMG;
import it.belleno.agencymaster.classes.GetRequestSettings;
import it.belleno.agencymaster.classes.GetRequestTypologic;
import it.belleno.agencymaster.classes.GetResponseAgency;
import it.belleno.agencymaster.classes.GetResponseConstruction;
import it.belleno.agencymaster.classes.GetResponseSettings;
import it.belleno.agencymaster.classes.GetResponseTypologic;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.util.Locale;

public class MainActivity extends Activity  implements AsyncTaskCompleteListener<IGetResponse> {

    /**
     * One loading dialog shared by every step. It is created and shown in onCreate and is never
     * set back to null here, so the null checks further down reuse it. Only the construction
     * result or an error with a null response dismisses it.
     */
    ProgressDialog progresDialogAsyncTask;
    int count = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, the one handleLocationPermission uses, is acted on. The start does
        // not continue for any other code.
        switch (requestCode) {
            case 0:
                // The start goes on whether the user granted the location or not.
                splashHandler.sendEmptyMessageDelayed(0, 2000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up Crashlytics through Fabric before the layout and the rest of start-up run.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        // Store device language
        AgencyApp.language = Locale.getDefault().getLanguage();

        Log.d("Config","Google Maps Key configured");

        // Neither the back key nor a touch outside closes the dialog, so the user waits until the
        // chain dismisses it or leaves this screen.
        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
        progresDialogAsyncTask.show();

        start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void start(){

        // If the package lookup fails, the version stays empty and the settings request is still
        // sent.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version += String.format("%s", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /*** GET SETTINGS ***/
        GetRequestSettings requestSettings = new GetRequestSettings(AgencyApp.api_key, version, Build.VERSION.RELEASE);
        // The settings result chooses the update branch in onTaskComplete. On error, onTaskError
        // calls start again, which sends this request once more.
        new GetSettingsAsyncTask(this, this).execute(requestSettings);

    }

    private void getHeaderIMG(){
        // Started without a listener, so its result never reaches onTaskComplete and does not hold
        // up the chain.
        new GetHeaderIMGAsyncTask(this).execute(new GetRequestHeaderIMG());
    }

    /**
     * Request code 0 sends the user's answer to onRequestPermissionsResult, which goes on with the
     * start whatever the answer.
     */
    private void handleLocationPermission() {

        Message msg;


        // android.Manifest is written out in full because inside this package the simple name
        // Manifest refers to the package's own Manifest class.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    0
            );
        } else {

            // The permission is already granted, so this sends the same 2000 ms delayed message 0
            // that the permission callback sends. Both paths reach splashHandler the same way.
            msg = new Message();
            msg.what = 0;
            splashHandler.sendMessageDelayed(msg, 2000);
        }

    }

    /**
     * Requests at most one typologic list per call, checked in the order category, contract, type.
     * The matching response, success or error, calls this method again, or calls getConstruction
     * after type, so repeated calls walk the list until none is due and constructions are fetched.
     * When checkDataBase returns false, nothing is requested.
     */
    private void downloadTypologic() {

        Boolean needDownload;

        if (DatabaseHelper.getInstance(MainActivity.this).checkDataBase()) {

            // CATEGORY
            needDownload = getDownloadTypologic("typologic_category");
            if (needDownload) {
                // The dialog is rebuilt only when the field is null. Otherwise the one from
                // onCreate keeps showing.
                if (progresDialogAsyncTask == null) {
                    progresDialogAsyncTask = new ProgressDialog(this);
                    progresDialogAsyncTask.setCancelable(false);
                    progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                    progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
                    progresDialogAsyncTask.show();
                }

                // Get typologic_category in connector
                GetRequestTypologic request = new GetRequestTypologic();
                // onTaskComplete and onTaskError branch on the response Key values category,
                // contract and type to pick the next step.
                request.Key = "category";
                request.Language = AgencyApp.language;
                new GetTypologicAsyncTask(this, this).execute(request);
            } else {

                // CONTRACT
                needDownload = getDownloadTypologic("typologic_contract");
                if (needDownload) {
                    if (progresDialogAsyncTask == null) {
                        progresDialogAsyncTask = new ProgressDialog(this);
                        progresDialogAsyncTask.setCancelable(false);
                        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                        progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
                        progresDialogAsyncTask.show();
                    }

                    // Get typologic_contract in connector
                    GetRequestTypologic request = new GetRequestTypologic();
                    request.Key = "contract";
                    request.ApiKey = AgencyApp.api_key;
                    new GetTypologicAsyncTask(this, this).execute(request);
                } else {

                    // TYPE
                    needDownload = getDownloadTypologic("typologic_type");
                    if (needDownload) {
                        if (progresDialogAsyncTask == null) {
                            progresDialogAsyncTask = new ProgressDialog(this);
                            progresDialogAsyncTask.setCancelable(false);
                            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                            progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
                            progresDialogAsyncTask.show();
                        }

                        // Get typologic_type in connector
                        GetRequestTypologic request = new GetRequestTypologic();
                        request.Key = "type";
                        request.ApiKey = AgencyApp.api_key;
                        request.Language = AgencyApp.language;
                        new GetTypologicAsyncTask(this, this).execute(request);
                    } else {
                        getConstruction();
                    }
                }
            }

        }
    }

    /**
     * Decides whether a list must be fetched from the date stored under its upper-cased name. A
     * missing date, or one at least seven days old, means the list is fetched again.
     */
    private Boolean getDownloadTypologic(String name){
        Boolean needDownload = false;
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // For example, "typologic_category" is read under "TYPOLOGIC_CATEGORY". The default 0
        // stands for never stored, and that case falls through to a download.
        long lastReqTypologic = pref.getLong(name.toUpperCase(), 0l);
        if(lastReqTypologic > 0){
            // Days from the stored yyyyMMdd date to today.
            long days = AgencyApp.daysSince(lastReqTypologic);
            // A date 6 days old gives false. One that is 7 or more days old gives true.
            if(days >= 7){
                needDownload = true;
            }
        } else{
            needDownload = true;
        }
        return needDownload;
    }

    // The splash screen disappears after finish the communication with connector and after 2 seconds have elapsed
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only message 0 does anything, and both the granted path and the permission callback
            // send it after 2000 ms.
            if(msg.what == 0){
                // Check the local database
                DatabaseHelper.getInstance(MainActivity.this).checkDataBase();

                MainActivity.this.progresDialogAsyncTask.show();

                // Get all app colors in connector
                GetRequestColors request = new GetRequestColors();
                new GetAppColorsAsyncTask(MainActivity.this, MainActivity.this).execute(request);

                getHeaderIMG();

                // Get agency in connector
                GetRequestAgency requestAgency = new GetRequestAgency();
                requestAgency.ApiKey = AgencyApp.api_key;
                // Of the three tasks started here, only the agency result moves the chain on, into
                // downloadTypologic. The colors result comes back to onTaskComplete, which has no
                // branch for it.
                new GetAgencyAsyncTask(MainActivity.this, MainActivity.this).execute(requestAgency);

            }

            super.handleMessage(msg);
        }
    };


    /**
     * Builds and shows an alert. The title and message are set only when they are non-empty.
     */
    private void showMessage(String title, String message, DialogButton... btns) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(MainActivity.this);

        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }

        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }

        // Buttons are matched by position: the first is positive, the second negative and the
        // third neutral. Any after the third are ignored.
        if (btns != null && btns.length > 0) {
            builder.setPositiveButton(btns[0].text, btns[0].listener);
        }

        if (btns != null && btns.length > 1) {
            builder.setNegativeButton(btns[1].text, btns[1].listener);
        }

        if (btns != null && btns.length > 2) {
            builder.setNeutralButton(btns[2].text, btns[2].listener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onTaskComplete(final IGetResponse response) {
        // A typologic result for category or contract re-enters downloadTypologic, which checks
        // the stored dates again from category onward. A result for type moves on to
        // constructions.
        if (response instanceof GetResponseTypologic) {
            GetResponseTypologic sr = (GetResponseTypologic) response;
            if (sr.Key.equals("category")) {
                downloadTypologic();
            } else if (sr.Key.equals("contract")) {
                downloadTypologic();
            } else if (sr.Key.equals("type")) {
                getConstruction();
            }
        } else if (response instanceof GetResponseConstruction) {
            // Constructions are the last request, so the dialog is dismissed before leaving this
            // screen.
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }

            GetResponseConstruction res = (GetResponseConstruction) response;

            // Constructions are shown only when at least one came back. An empty list hides them.
            if (res.constructions.size() > 0) {
                AgencyApp.showConstruction = true;
            } else {
                AgencyApp.showConstruction = false;
            }

            goHighLight();
        } else if (response instanceof GetResponseAgency) {
            downloadTypologic();
        } else if(response instanceof GetResponseSettings) {
            final GetResponseSettings resp = (GetResponseSettings) response;
            if(resp.getData().getEndpoint() != null){
                String endpoint = resp.getData().getEndpoint();
                if(!endpoint.substring(endpoint.length() - 1).equals("/")){
                    endpoint = endpoint + "/";
                }
                AgencyApp.url_base = endpoint;
            }
            // NONE goes straight on to the permission step. RECOMMENDED lets the user choose.
            // MANDATORY offers only the update.
            switch (resp.getData().isMandatory()){
                case NONE:
                    handleLocationPermission();
                    break;
                case RECOMMENDED:
                    // The update button only opens the store link and does not continue the start.
                    // The other button goes on to the permission step.
                    showMessage(getString(R.string.alert_title_update),
                            getString(R.string.alert_message_recommended_update),
                            new DialogButton(getString(R.string.alert_button_positive_update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String urlStore = resp.getData().getUrlStore();
                                    if (urlStore != null && urlStore.length() > 0) {

                                        if (!(urlStore.startsWith("http://") || urlStore.startsWith("https://"))) {
                                            urlStore = "http://" + urlStore;
                                        }
                                        Intent viewIntent =
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(urlStore));
                                        MainActivity.this.startActivity(viewIntent);
                                    }
                                }
                            }),
                            new DialogButton(getString(R.string.alert_button_negative_update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    handleLocationPermission();
                                }
                            }));
                    break;
                case MANDATORY:
                    // There is a single button, and it only opens the store link, so this dialog
                    // gives no way to continue the start.
                    showMessage(getString(R.string.alert_title_update),
                            getString(R.string.alert_message_mandatory_update),
                            new DialogButton(getString(R.string.alert_button_positive_update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String urlStore = resp.getData().getUrlStore();
                                    if (urlStore != null && urlStore.length() > 0) {

                                        if (!(urlStore.startsWith("http://") || urlStore.startsWith("https://"))) {
                                            urlStore = "http://" + urlStore;
                                        }
                                        Intent viewIntent =
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(urlStore));
                                        MainActivity.this.startActivity(viewIntent);
                                    }
                                }
                            }));
                    break;
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        // A null error skips the rest of the chain: the dialog is dismissed and the app goes
        // straight to the house list.
        if (response == null) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }

            goHighLight();
            return;

        }

        // An agency error is treated like a success, so the typologic chain still runs.
        if (response instanceof GetResponseAgency) {
            downloadTypologic();
        } else if (response instanceof GetResponseTypologic) {
            GetResponseTypologic sr = (GetResponseTypologic) response;
            if (sr.Key.equals("category")) {
                downloadTypologic();
            } else if (sr.Key.equals("contract")) {
                downloadTypologic();
            } else if (sr.Key.equals("type")) {
                getConstruction();
            }
        } else if (response instanceof GetResponseConstruction) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }

            goHighLight();
        } else if(response instanceof GetResponseSettings){
            start();
        }
    }

    /**
     * Opens the house list in highlight mode. finish() takes this screen out of the back stack, so
     * pressing back does not return to it.
     */
    private void goHighLight(){
        // GO TO HighLight
        Intent intent = new Intent(MainActivity.this, HouseListMenuActivity.class);
        intent.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.HIGHLIGHT);
        startActivity(intent);
        AgencyApp.transitionFlip(this);
        finish();
    }

    /**
     * The dialog is passed to the construction task. When it is rebuilt here because the field was
     * null, it is not shown before the task receives it.
     */
    private void getConstruction() {
        // GetConstruction
        GetRequestConstruction requestConstruction = new GetRequestConstruction();
        if (progresDialogAsyncTask == null) {
            progresDialogAsyncTask = new ProgressDialog(this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
        }
        new GetConstructionAsyncTask(MainActivity.this, MainActivity.this,progresDialogAsyncTask).execute(requestConstruction);
    }

    /**
     * Pairs a button label with its click listener, so that showMessage can take its buttons as
     * varargs.
     */
    private class DialogButton {
        public String text;
        public DialogInterface.OnClickListener listener;
        public DialogButton(String title, DialogInterface.OnClickListener listener) {
            this.text = title;
            this.listener = listener;
        }
    }

}

/*
 * Shares the current house's or construction's link through a Facebook share page shown in a
 * WebView. onCreate shows a blocking progress dialog and posts a message, and 500 ms later the
 * handler configures the WebView and loads the page. Page progress drives a progress bar, and the
 * dialog is dismissed when loading reaches 100. When neither object has a link, the activity backs
 * out without loading anything. After the load starts, a second client replaces the first, and
 * from then on a load error dismisses the dialog and shows the error text.
 */
package it.belleno.agencymaster;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.commons.AgencyApp;

public class SocialActivity extends BackActivity {

    WebView vwWeb;
    /**
     * Shown in onCreate. It is dismissed by full progress or by a load error.
     */
    private ProgressDialog _progresDialogAsyncTask;
    ProgressBar pbProgress;
    long seconds = 0;


    /**
     * Handler per attendere l'avvio della prima finestra
     */
    private Handler splashHandler = new Handler() {
        public void handleMessage(Message msg) {

            // onCreate posts only this message code, and any other code is ignored.
            if(msg.what==0) {

                vwWeb.setWebChromeClient(new WebChromeClient(){

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                        pbProgress.setProgress(newProgress);
                        // At 100 the bar is hidden and reset to 0, so a later load starts from
                        // empty.
                        if(newProgress == 100){
                            pbProgress.setVisibility(View.GONE);
                            pbProgress.setProgress(0);
                            if(_progresDialogAsyncTask != null) {
                                _progresDialogAsyncTask.dismiss();
                            }
                        }
                        // The first progress below 100 starts a wait of five seconds, posted so
                        // that the main thread goes on; a page still loading when it ends is
                        // stopped. seconds, 0 until then, is never reset, so the wait starts at
                        // most once.
                        if(newProgress < 100 && seconds == 0){
                            seconds = 5;
                            AgencyApp.stopLoadingAfter(vwWeb, seconds);
                        }
                    }
                });

                vwWeb.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // The request overload keeps the default behaviour.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        view.loadUrl(url);
                        return true;

                    }

                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }


                });

                vwWeb.getSettings().setJavaScriptEnabled(true);
                vwWeb.getSettings().setDomStorageEnabled(true);
                vwWeb.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

                vwWeb.getSettings().setUseWideViewPort(true);
                vwWeb.getSettings().setLoadWithOverviewMode(true);

                vwWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
                vwWeb.getSettings().setBuiltInZoomControls(false);
                vwWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                vwWeb.getSettings().setAllowFileAccess(true);
                vwWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                vwWeb.getTouchables();

                String url = "";
                // When both are set, the house wins over the construction.
                if(AgencyApp.currentHouse != null){
                    url = AgencyApp.currentHouse.getUrlFB();
                } else if(AgencyApp.currentConstruction != null){
                    url = AgencyApp.currentConstruction.getUrlFB();
                }
                // url stays empty when neither a house nor a construction is current. In that case
                // back is triggered and nothing is loaded.
                if(url.length() == 0){
                    onBackPressed();
                    return;
                }
                // Escape the "&q=" parameter so it stays part of the shared url
                String urlReplaced =  url.replace("&q=","%26q%3D");
                vwWeb.loadUrl("https://www.facebook.com/sharer/sharer.php?u="+urlReplaced);

                // The base Handler.handleMessage does nothing, so this call adds no behaviour.
                super.handleMessage(msg);

                // This client replaces the one set above once loading has begun. From here on the
                // WebView uses default link handling, and an error dismisses the dialog and shows
                // the error text in a toast.
                vwWeb.setWebViewClient(new WebViewClient() {

                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {

                        if(_progresDialogAsyncTask != null) {
                            _progresDialogAsyncTask.dismiss();
                        }

                        Toast.makeText(SocialActivity.this,description, Toast.LENGTH_SHORT).show();


                    }
                });

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        //Set the toolbar
        setToolbar();

        vwWeb = (WebView) findViewById(R.id.webView);
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        // Tints the bar's progress with the app's footer color.
        pbProgress.getProgressDrawable().setColorFilter(AppColors.getInstance().getFooter_background_color(), PorterDuff.Mode.SRC_IN);

        this._progresDialogAsyncTask = new ProgressDialog(this);
        this._progresDialogAsyncTask.setCancelable(false);
        this._progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        this._progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
        this._progresDialogAsyncTask.setCancelable(false);
        this._progresDialogAsyncTask.show();

        //inizio l'attesa per l'avvio del webview
        Message msg = new Message();
        msg.what = 0;
        // The 500 ms delay runs the WebView setup after onCreate returns, once the dialog is
        // showing.
        splashHandler.sendMessageDelayed(msg, 500);
    }
}

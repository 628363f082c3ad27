/*
 * Shows a virtual tour page, locked to landscape, inside a WebView. onCreate tints the image and
 * progress bar and posts a delayed message. The handler then sets the clients and settings and
 * loads the URL passed in the intent extra. A progress container stays visible until the page
 * reports 100.
 */
package it.belleno.agencymaster;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.commons.AgencyApp;

/**
 * Activity to show the virtual tour inside a webview
 */
public class VirtualTourActivity extends AppCompatActivity {

    /**
     * The key is prefixed with the class name so it can't clash with other extras. Callers put the
     * tour URL under it.
     */
    public static final String INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL = VirtualTourActivity.class.getName() + ".virtualTourUrl";

    WebView vwWeb;
    View llProgressContainer;
    ProgressBar pbProgress;
    long seconds = 0;

    /**
     * Handler per attendere l'avvio della prima finestra
     */
    private Handler splashHandler = new Handler() {
        // Unlike the social screen, the message code is not checked, so any message runs the full
        // setup. onCreate sends exactly one.
        public void handleMessage(Message msg) {

            // WebChromeClient
            vwWeb.setWebChromeClient(new WebChromeClient(){

                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    pbProgress.setProgress(newProgress);
                    if(newProgress == 100){
                        // At 100 the whole container, image and bar, is hidden, and the bar is
                        // reset to 0 for any later load.
                        llProgressContainer.setVisibility(View.GONE);
                        pbProgress.setProgress(0);
                    }
                    // The first progress below 100 starts a wait of five seconds, posted so that
                    // the main thread goes on; a page still loading when it ends is stopped.
                    // seconds, 0 until then, is never reset, so the wait starts at most once.
                    if(newProgress < 100 && seconds == 0){
                        seconds = 5;
                        AgencyApp.stopLoadingAfter(vwWeb, seconds);
                    }
                }
            });

            //Override the load url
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

            //Set the parameters for the webView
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

            // The URL is read when the message runs, from the intent that started the activity.
            String virtualTourUrl = getIntent().getStringExtra(INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL);
            vwWeb.loadUrl(virtualTourUrl);

            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_tour);
        // Landscape is requested in onCreate, before the views are looked up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        // The image and the progress bar share the app's footer color.
        ivImage.setColorFilter(AppColors.getInstance().getFooter_background_color(), PorterDuff.Mode.SRC_IN);


        llProgressContainer = findViewById(R.id.llProgressContainer);
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        pbProgress.getProgressDrawable().setColorFilter(AppColors.getInstance().getFooter_background_color(), PorterDuff.Mode.SRC_IN);

        vwWeb = (WebView) findViewById(R.id.vwWeb);

        //Start the wait for the webview laod
        Message msg = new Message();
        msg.what = 0;
        // The WebView setup runs 500 ms later, after onCreate has returned.
        splashHandler.sendMessageDelayed(msg, 500);
    }

}

/*
 * Shows a column of share buttons built from a string array resource. Each button sends the share
 * URL of the currently selected house or construction, read from static state in AgencyApp, by
 * email, SMS, WhatsApp, the clipboard or a plain send intent; the Facebook entry opens
 * SocialActivity instead. A button's label is also its tag, and the click handler matches keywords
 * in the lowercased tag, so the resource text decides which action runs. A house takes priority
 * over a construction when both are set, and the actions that read the URL do nothing when it is
 * empty.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.belleno.agencymaster.commons.AgencyApp;

public class BoxShareActivity extends Activity {

    LinearLayout llShare;
    /**
     * Set once in onCreate from an extra named after the package name plus ".reset"; true only
     * when that extra is an integer greater than zero.
     */
    boolean isResetNews = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_share);

        try {
            // If the extra is absent, unboxing null throws, and a value of another type fails the
            // cast; the catch turns both cases into false.
            this.isResetNews = (int)getIntent().getSerializableExtra(getPackageName() + ".reset") > 0;
        } catch (Exception ex) {
            this.isResetNews = false;
        }

        initSocial();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), so the bottom-exit transition goes with the finishing
        // activity; the cancel button also reaches it.
        AgencyApp.transitionOutToBottom(this);
    }

    private void initSocial() {
        llShare = (LinearLayout) this.findViewById(R.id.llShare);
        // Each array entry becomes one button, in array order, and its text is both the visible
        // label and the key that is matched on click.
        String[] socials = getResources().getStringArray(R.array.social_share);

        // Converts 50 dp to pixels for the screen density, for example 100 px at density 2.0; the
        // margins set below are raw pixels, not dp.
        int heightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                heightPixels
        );
        // This single LayoutParams instance is shared by every button added in the loop.
        lp.setMargins(5, 5, 5, 0);

        for (String social : socials) {
            // An entry is skipped when its text contains "sms" and AgencyApp.mTwoPane is true.
            if (social.toLowerCase().contains("sms") && AgencyApp.mTwoPane) {
                continue;
            }

            Button btn = new Button(getApplicationContext());
            btn.setLayoutParams(lp);
            btn.setTag(social);
            btn.setBackground(getResources().getDrawable(R.drawable.selector_button_share));
            btn.setText(social);
            btn.setTextColor(getResources().getColor(R.color.btn_share));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first keyword found wins, so a label such as "Email link" runs sendEmail
                    // rather than copyLink; a label that matches none of the keywords falls
                    // through to sendOthers.
                    String tagStr = (String)view.getTag();
                    if (tagStr.toLowerCase().contains("email")) {
                        sendEmail();
                    } else if (tagStr.toLowerCase().contains("sms")) {
                        sendSMS();
                    } else if (tagStr.toLowerCase().contains("facebook")) {
                        sendFB();
                    } else if (tagStr.toLowerCase().contains("whatsapp")) {
                        sendWA();
                    } else if (tagStr.toLowerCase().contains("link")) {
                        copyLink();
                    } else if (tagStr.toLowerCase().contains("annulla") || tagStr.toLowerCase().contains("cancel")) {
                        onBackPressed();
                    } else {
                        sendOthers();
                    }
                }
            });
            llShare.addView(btn);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The packageName argument is looked up as a package name. This returns true only if the
     * package manager finds it.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // Only whether this call throws matters; the returned package info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void sendEmail() {
        String _shareUrl = "";
        String _title = "";

        // A house wins over a construction; if neither is set the URL stays empty.
        if (AgencyApp.currentHouse != null) {
            _shareUrl = AgencyApp.currentHouse.getShareUrl();
            _title = AgencyApp.currentHouse.getTitle();
        } else if (AgencyApp.currentConstruction != null) {
            _shareUrl = AgencyApp.currentConstruction.getShareUrl();
            _title = AgencyApp.currentConstruction.getTitle();
        }

        // With an empty URL nothing is started and no message is shown.
        if (_shareUrl.length() > 0) {
            Intent Email = new Intent(Intent.ACTION_SEND);
            // The "message/rfc822" type offers email apps, and the empty EXTRA_EMAIL array leaves
            // the recipients for the user to fill in.
            Email.setType("message/rfc822");
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            // The title may contain HTML, so Html.fromHtml reduces it to plain text before it
            // becomes the subject.
            Email.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(_title).toString());
            Email.putExtra(Intent.EXTRA_TEXT, _shareUrl);
            startActivity(Intent.createChooser(Email, getApplicationContext().getResources().getString(R.string.client_email)));

            AgencyApp.transitionInFromRight(this);
        }
    }

    private void sendSMS() {
        String _shareUrl = "";

        if (AgencyApp.currentHouse != null) {
            _shareUrl = AgencyApp.currentHouse.getShareUrl();
        } else if (AgencyApp.currentConstruction != null) {
            _shareUrl = AgencyApp.currentConstruction.getShareUrl();
        }
        if (_shareUrl.length() > 0) {
            // "smsto:" carries no number, so the messaging app asks for the recipient, and the
            // sms_body extra pre-fills the URL as the message text.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sendIntent.putExtra("sms_body", _shareUrl);
            startActivity(sendIntent);

            AgencyApp.transitionInFromRight(this);
        }
    }

    private void sendFB() {
        // Facebook sharing is handed to SocialActivity; no URL check happens here.
        Intent shareFB = new Intent(BoxShareActivity.this, SocialActivity.class);
        startActivity(shareFB);
        AgencyApp.transitionInFromRight(this);
    }

    private void sendWA() {
        Intent waIntent;

        // The installed check comes first; without the package a toast is shown and nothing is
        // sent.
        if (isAppInstalled("com.whatsapp")) {
            String _shareUrl = "";
            if (AgencyApp.currentHouse != null) {
                _shareUrl = AgencyApp.currentHouse.getShareUrl();
            } else if (AgencyApp.currentConstruction != null) {
                _shareUrl = AgencyApp.currentConstruction.getShareUrl();
            }
            if (_shareUrl.length() > 0) {
                waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("text/plain");
                // setPackage limits the send intent to WhatsApp, so the chooser offers only that
                // app.
                waIntent.setPackage("com.whatsapp");

                if (waIntent != null) {
                    waIntent.putExtra(Intent.EXTRA_TEXT, _shareUrl);
                    startActivity(Intent.createChooser(waIntent, "WhatsApp"));
                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.error_no_whatsapp), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.error_no_whatsapp), Toast.LENGTH_SHORT).show();
        }
    }

    private void copyLink() {
        String _shareUrl = "";

        if (AgencyApp.currentHouse != null) {
            _shareUrl = AgencyApp.currentHouse.getShareUrl();
        } else if (AgencyApp.currentConstruction != null) {
            _shareUrl = AgencyApp.currentConstruction.getShareUrl();
        }

        if (_shareUrl.length() > 0) {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip holds only the URL, and the toast confirms the copy.
            ClipData clip = ClipData.newPlainText("Copied Text", _shareUrl);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.copied_ok), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendOthers() {
        String _shareUrl = "";

        if (AgencyApp.currentHouse != null) {
            _shareUrl = AgencyApp.currentHouse.getShareUrl();
        } else if (AgencyApp.currentConstruction != null) {
            _shareUrl = AgencyApp.currentConstruction.getShareUrl();
        }

        if (_shareUrl.length() > 0) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, _shareUrl);
            sharingIntent.setType("text/plain");
            // The intent is started directly, not through createChooser, and no transition is
            // applied afterwards.
            startActivity(sharingIntent);
        }
    }
}

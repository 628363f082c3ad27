/*
 * Opens the share box from a house's detail screen and checks what each of its buttons does.
 * Email, SMS and Altro start intents that carry the house's link. Facebook opens a web view on the
 * sharer page. WhatsApp and Copia link start nothing: the first shows a toast, the second fills
 * the clipboard. The tap helper finds a button by its exact label and returns whatever intent the
 * tap queued. A second test checks that a construction's detail shares the construction's own
 * link.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class ShareTest extends AppTestBase {

    /**
     * The link the box is expected to share for house "2".
     */
    private static final String URL = "https://www.agenzia-demo.example/immobili/2";

    @Test
    public void theShareBoxSendsTheHousesLinkThroughEachChannel() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        Activity detail = openHouse(home.get(), "2");
        detail.findViewById(R.id.tool_bar).findViewById(R.id.ibShare).performClick();
        Activity box = follow(detail, 2000);
        // The exact labels in order, each followed by a newline, so an extra, missing or reordered
        // button fails.
        assertEquals("Email\nSMS\nFacebook\nWhatsApp\nCopia link\nAltro\nAnnulla\n", texts(root(box)));

        // The started intent wraps the mail intent under EXTRA_INTENT, the way a chooser does, so
        // the subject and text are read from the inner intent.
        Intent mail = tap(box, "Email").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Attico con terrazzo sui Navigli", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(URL, mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = tap(box, "SMS");
        // An smsto URI with no number leaves the recipient to the user, and the link goes in
        // sms_body.
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals(URL, sms.getStringExtra("sms_body"));
        Activity facebook = open(tap(box, "Facebook"));
        WebView web = facebook.findViewById(R.id.webView);
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 2000);
        // The link is appended to the sharer address as it is, without encoding.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + URL, shadowOf(web).getLastLoadedUrl());
        // the page's first progress does not hold the screen up
        long start = System.nanoTime();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        // The limit is 5_000_000_000 ns, which is 5 seconds.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        // WhatsApp is not on this phone: a message says so
        assertNull(tap(box, "WhatsApp"));
        assertEquals(box.getString(R.string.error_no_whatsapp), ShadowToast.getTextOfLatestToast());
        // Copying starts no activity; the link lands as the first item of the primary clip.
        assertNull(tap(box, "Copia link"));
        ClipboardManager clipboard = (ClipboardManager) box.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(URL, tap(box, "Altro").getStringExtra(Intent.EXTRA_TEXT));
        tap(box, "Annulla");
        // Annulla finishes the box.
        assertTrue(box.isFinishing());
    }

    @Test
    public void aConstructionSharesItsOwnLinkAfterOneOfItsUnits() throws Exception {
        Activity detail = constructionBackFromAUnit(1);
        assertTrue(detail.findViewById(R.id.tool_bar).findViewById(R.id.ibShare).isShown());
        detail.findViewById(R.id.tool_bar).findViewById(R.id.ibShare).performClick();
        Activity box = follow(detail, 2000);
        // A construction's link is under the cantieri path with its own id, not the link of the
        // unit viewed before.
        assertEquals("https://www.agenzia-demo.example/cantieri/1001", tap(box, "Altro").getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the box's button with this label; returns what it started, if anything. */
    private static Intent tap(Activity box, String label) {
        // Every child of llShare is cast to Button, and labels must match exactly. The first match
        // is clicked and the next queued intent is returned, which is null when the tap started
        // nothing. A label that matches no button raises an AssertionError.
        LinearLayout buttons = box.findViewById(R.id.llShare);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
                return shadowOf(box).getNextStartedActivity();
            }
        }
        throw new AssertionError("no button " + label);
    }
}

/*
 * Starts MainActivity with the test server's is_mandatory set to 1 or 2 and checks the update
 * dialog that appears. gate() waits for the latest AlertDialog and checks its title and positive
 * button. Each test then presses a button and checks which activity, if any, the splash starts
 * next.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

/** The settings' is_mandatory: 0 goes on (StartUpTest), 1 offers the update or "later", 2 only the update. */
public class UpdateGateTest extends AppTestBase {

    /**
     * Polls for up to 20 seconds, since the dialog appears only after the splash has read the
     * settings.
     */
    private AlertDialog gate(Activity splash) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(gate.getWindow().getDecorView()).contains("Aggiornamento"));
        assertEquals("Aggiorna", gate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return gate;
    }

    @Test
    public void recommendedUpdateCanBeLeftForLater() throws Exception {
        server.isMandatory = 1;
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog gate = gate(splash);
        assertTrue(texts(gate.getWindow().getDecorView()).contains("nuova versione"));
        // Nothing may start while the dialog is open: the splash waits for the user's choice.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("Più tardi", gate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        gate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Choosing "later" lets start-up go on to the house list, which follow waits up to 20
        // seconds to reach.
        assertTrue(follow(splash, 20000) instanceof HouseListMenuActivity);
    }

    @Test
    public void mandatoryUpdateOnlyOpensTheStore() throws Exception {
        server.isMandatory = 2;
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog gate = gate(splash);
        // With value 2 both other buttons are GONE, so the dialog offers no way past it.
        assertEquals(View.GONE, gate.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, gate.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // A one-slot array holds the result because the lambda can only write into an effectively
        // final holder.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("https://play.google.com/store/apps/details?id=it.belleno.agencymaster", next[0].getDataString());
        // This second wait must time out. Its AssertionError is swallowed and next[0] is left at
        // the null of the last poll, showing the store intent was the only start.
        try {
            idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 3000);
        } catch (AssertionError noMore) {
        }
        assertNull(next[0]);
        assertFalse(splash.isFinishing());
    }
}

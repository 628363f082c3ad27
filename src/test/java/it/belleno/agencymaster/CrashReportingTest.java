/*
 * Shadows Fabric.with with a Robolectric shadow that records its arguments. The test creates the
 * splash activity and checks that crash reporting starts with that activity as context and a
 * single Crashlytics kit.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import static org.junit.Assert.*;

@Config(shadows = CrashReportingTest.FabricStarts.class)
public class CrashReportingTest extends AppTestBase {

    /** Notes what Fabric is started with, in place of the stand-in (which does nothing one could see). */
    @Implements(Fabric.class)
    public static class FabricStarts {
        /**
         * The list is static and lives across tests, so the test clears it before use.
         */
        static final List<Object> with = new ArrayList<>();

        @Implementation
        protected static Fabric with(Context context, Kit<?>... kits) {
            with.add(context);
            with.addAll(Arrays.asList(kits));
            // No Fabric instance is built, and any caller that used the return value would get
            // null.
            return null;
        }
    }

    @Test
    public void splashStartsCrashReporting() {
        FabricStarts.with.clear();
        Activity splash = Robolectric.buildActivity(MainActivity.class).create().get();
        // Two entries: the context first, then the only kit.
        assertEquals(2, FabricStarts.with.size());
        assertSame(splash, FabricStarts.with.get(0));
        assertTrue(FabricStarts.with.get(1) instanceof Crashlytics);
    }
}

/*
 * Checks that colours and the header image from the server dress the app's screens. The dressing
 * check waits for the header image to load as a rounded bitmap, then compares the toolbar colour
 * with SERVER_NAV. It runs on the home and detail screens, and again on a later start whose colour
 * request fails, where the kept colours must apply. A local HTTP server returns HTML in place of
 * the header image, and the placeholder must stay. Last, colours missing from the server's JSON
 * take the values from the app's resources.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.commons.AgencyApp;

import static org.junit.Assert.*;
import static start.AppStart.*;

public class ThemeTest extends AppTestBase {

    /**
     * Opaque ARGB form of the 1F3A5F colour the server JSON gives.
     */
    private static final int SERVER_NAV = 0xFF1F3A5F;

    private static void assertDressed(Activity screen) throws Exception {
        // The header counts as loaded once its drawable is a RoundedBitmapDrawable.
        idleUntil(() -> ((ImageView) screen.findViewById(R.id.imgHeadernavbar)).getDrawable() instanceof RoundedBitmapDrawable, 20000);
        assertEquals(SERVER_NAV, ((ColorDrawable) screen.findViewById(R.id.tool_bar).getBackground()).getColor());
    }

    private Activity start() throws Exception {
        // Starts from the start-up screen and follows it to the home screen.
        Activity home = follow(Robolectric.buildActivity(MainActivity.class).setup().get(), 20000);
        idleUntil(() -> texts(root(home)).contains("12 immobili"), 20000);
        return home;
    }

    @Test
    public void serverColoursAndHeaderDressEveryScreenAndAreKept() throws Exception {
        Activity home = start();
        assertDressed(home);
        ListView list = (ListView) ((ViewGroup) home.findViewById(R.id.listViewHouse)).getChildAt(0);
        // Clicks list position 1, passing its view and item id.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Activity detail = follow(home, 5000);
        assertTrue(detail instanceof HouseDetailActivity);
        assertDressed(detail);
        // The detail's features and pending tasks finish loading before the server is stopped.
        idleUntil(() -> AgencyApp.currentHouse.getFeatures().size() > 0, 5000);
        idleUntilTasksDone();

        // The next start, with the server failing to send its colours: the kept ones dress it.
        server.stop();
        startApp();
        server.failing.add("colori");
        assertDressed(start());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHeaderImageThatCannotBeReadLeavesThePlaceholder() throws Exception {
        // a web page where the header image should be
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", page -> {
            byte[] body = "<html>Not found</html>".getBytes(StandardCharsets.UTF_8);
            // A 200 response with an HTML body, so the request succeeds but the bytes are not an
            // image.
            page.sendResponseHeaders(200, body.length);
            page.getResponseBody().write(body);
            page.close();
        });
        web.start();
        try {
            // The header address is set on the static field before the screen opens.
            AgencyApp.urlHeaderIMG = "http://127.0.0.1:" + web.getAddress().getPort() + "/header.png";
            Activity home = open(UnstartedScreensTest.list(HouseListMenuActivity.HouseListType.HIGHLIGHT));
            ImageView header = home.findViewById(R.id.imgHeadernavbar);
            // Glide keeps its Request in the view's tag, so the wait ends when that request
            // reports failure.
            idleUntil(() -> ((Request) header.getTag()).isFailed(), 20000);
            // The header still has a drawable: the placeholder.
            assertNotNull(header.getDrawable());
        } finally {
            // Stops the local server with no delay, even when an assertion fails.
            web.stop(0);
        }
    }

    @Test
    public void coloursTheServerLeftOutAreTheAppsOwn() {
        Context app = RuntimeEnvironment.getApplication();
        AppColors colors = AppColors.getInstance();
        // The JSON gives only the nav background, as hex without alpha.
        colors.setFromJson("{\"nav_background_color\":\"1F3A5F\"}");
        assertEquals(SERVER_NAV, colors.getNav_background_color());
        // Colours the JSON leaves out take the values from the app's resources.
        assertEquals(app.getColor(R.color.nav_line_color), colors.getNav_line_color());
        assertEquals(app.getColor(R.color.background_color), colors.getBackground_color());
    }
}

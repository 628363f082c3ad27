package it.belleno.agencymaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;

import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.follow;
import static start.AppStart.idleUntil;

/** What the house-list tests do as the user would: open the highlights, tap a row, pull, order. */
final class HouseScreens {

    private HouseScreens() {
    }

    /** The highlights as MainActivity.goHighLight opens them, once both pages, and the empty third, are in. */
    static ActivityController<HouseListMenuActivity> highlights() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseListMenuActivity.class);
        intent.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.HIGHLIGHT);
        ActivityController<HouseListMenuActivity> home = Robolectric.buildActivity(HouseListMenuActivity.class, intent).setup();
        idleUntil(() -> list(home.get()).getCount() == 13, 20000);
        AppTestBase.idleUntilTasksDone();
        return home;
    }

    /** The list inside the pull-to-refresh view (its row 0 is the pull header). */
    static ListView list(Activity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(R.id.listViewHouse)).getChildAt(0);
    }

    /** The house codes in the order the list shows them. */
    static String codes(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < adapter.getCount(); i++) {
            sb.append(i > 1 ? " " : "").append(((House) adapter.getItem(i)).getCode());
        }
        return sb.toString();
    }

    /** Taps the house with this code and follows to its detail, once its features are in. */
    static Activity openHouse(Activity from, String code) throws Exception {
        ListView list = list(from);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (((House) list.getAdapter().getItem(i)).getCode().equals(code)) {
                list.performItemClick(null, i, 0);
                Activity detail = follow(from, 5000);
                idleUntil(() -> AgencyApp.currentHouse.getFeatures().size() > 0, 5000);
                return detail;
            }
        }
        throw new AssertionError("no house " + code);
    }

    /**
     * Opens the drawer's construction at this list row, taps its first unit and comes back from the
     * unit's house detail as the back key does: the unit's screen ends, the construction's resumes.
     */
    static Activity constructionBackFromAUnit(int row) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseListMenuActivity.class);
        intent.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.CONSTRUCTION);
        Activity constructions = Robolectric.buildActivity(HouseListMenuActivity.class, intent).setup().get();
        idleUntil(() -> list(constructions).getCount() == 3, 10000);
        list(constructions).performItemClick(null, row, 0);
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(constructions).getNextStartedActivity()) != null, 2000);
        ActivityController<ConstructionDetailActivity> detail = Robolectric.buildActivity(ConstructionDetailActivity.class, next[0]).setup();
        ViewGroup units = detail.get().findViewById(R.id.listViewHouse);
        ViewPager photos = detail.get().findViewById(R.id.viewpager);
        idleUntil(() -> units.getChildCount() > 0 && photos.getAdapter() != null, 10000);
        // Loading dialogs can't be dismissed: a unit can be tapped, and left, only once the tasks end.
        AppTestBase.idleUntilTasksDone();
        units.getChildAt(0).performClick();
        detail.pause();
        idleUntil(() -> (next[0] = shadowOf(detail.get()).getNextStartedActivity()) != null, 2000);
        ActivityController<HouseDetailActivity> unit = Robolectric.buildActivity(HouseDetailActivity.class, next[0]).setup();
        ViewPager unitPhotos = unit.get().findViewById(R.id.viewpager);
        idleUntil(() -> unitPhotos.getAdapter() != null, 10000);
        AppTestBase.idleUntilTasksDone();
        unit.pause().stop().destroy();
        detail.resume();
        AppTestBase.idleUntilTasksDone();
        return detail.get();
    }

    /** A finger pulls the list down from its top by 200 px and lets go. */
    static void pull(Activity activity) {
        View view = activity.findViewById(R.id.listViewHouse);
        touch(view, MotionEvent.ACTION_DOWN, 5);
        touch(view, MotionEvent.ACTION_MOVE, 100);
        touch(view, MotionEvent.ACTION_MOVE, 500);
        touch(view, MotionEvent.ACTION_UP, 500);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the list's footer and returns the order picker it shows. */
    static Dialog picker(Activity activity) {
        activity.findViewById(R.id.rlOrder).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** A search for the houses of one agency, as the agency's "houses" button makes it. */
    static SearchSaved agencySearch(String idAgency) {
        FilterSearch agency = new FilterSearch();
        agency.setKey("agency");
        agency.setValue(idAgency);
        ArrayList<FilterSearch> filters = new ArrayList<>();
        filters.add(agency);
        SearchSaved search = new SearchSaved();
        search.setFilters(filters);
        return search;
    }
}

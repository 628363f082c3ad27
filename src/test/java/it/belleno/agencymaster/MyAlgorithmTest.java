package it.belleno.agencymaster;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.MyAlgorithm;
import it.belleno.agencymaster.commons.AgencyApp;

import static org.junit.Assert.*;
import static start.AppStart.*;

/**
 * The map's clustering rules: MyAlgorithm groups the houses within 50 screen pixels of a seed at
 * the zoom (whole zoom levels), an item in reach of two seeds goes to the nearer, and the map
 * draws a group as a cluster only from 5 houses up.
 */
public class MyAlgorithmTest extends AppTestBase {

    // At zoom 10 the 50 px square is 0.0687 degrees of longitude wide; at zoom 9 twice that.
    @Test
    public void housesWithinTheZoomsSpanJoinTheSeedsCluster() {
        MyAlgorithm<House> algorithm = new MyAlgorithm<>();
        House a = house("1", 45.0, 9.0), b = house("2", 45.0, 9.05);
        algorithm.addItem(a);
        algorithm.addItem(b);
        assertEquals(2, algorithm.getClusters(10).size());
        // 9.9 clusters as 9: the two houses, 0.05 degrees apart, are one cluster at the first's place
        Set<? extends Cluster<House>> clusters = algorithm.getClusters(9.9);
        assertEquals(1, clusters.size());
        Cluster<House> one = clusters.iterator().next();
        assertEquals(2, one.getSize());
        assertEquals(a.getPosition(), one.getPosition());
    }

    @Test
    public void aHouseInReachOfTwoSeedsGoesToTheNearer() {
        MyAlgorithm<House> algorithm = new MyAlgorithm<>();
        House a = house("1", 45.0, 9.0), b = house("2", 45.0, 9.03), c = house("3", 45.0, 9.045);
        algorithm.addItem(a);
        algorithm.addItem(b);
        algorithm.addItem(c);
        Set<Set<House>> groups = new HashSet<>();
        for (Cluster<House> cluster : algorithm.getClusters(10)) groups.add(new HashSet<>(cluster.getItems()));
        assertEquals(2, groups.size());
        assertTrue(groups.contains(set(a)));
        assertTrue(groups.contains(set(b, c)));
    }

    @Test
    public void theMapDrawsFiveOrMoreHousesAsOneClusterAndFewerAsPins() throws Exception {
        AgencyApp.houses = new ArrayList<>();
        for (int k = 0; k < 5; k++) AgencyApp.houses.add(house("m" + k, 45.46, 9.18 + k * 0.001));
        for (int k = 0; k < 4; k++) AgencyApp.houses.add(house("b" + k, 45.70, 9.67 + k * 0.001));
        MapActivity map = (MapActivity) open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("type_list", "myhouse"));
        GoogleMap gm = MapTest.map(map);
        gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.46, 9.18), 12));
        View panel = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        ViewPager pager = map.findViewById(R.id.viewHousePager);
        // a tap on the first Milano house, once its cluster shows, opens the cluster's 5 houses
        idleUntil(() -> { MapTest.tap(panel, gm, AgencyApp.houses.get(0).getPosition()); return pager.getAdapter() != null; }, 10000);
        assertEquals(5, pager.getAdapter().getCount());
        // the 4 Bergamo houses are 4 pins; the Milano ones have none of their own
        idleUntil(() -> {
            for (House h : AgencyApp.houses.subList(5, 9)) if (map.houseRender.getMarker(h) == null) return false;
            return true;
        }, 10000);
        for (House h : AgencyApp.houses.subList(0, 5)) assertNull(h.getCode(), map.houseRender.getMarker(h));
    }

    static House house(String code, double lat, double lng) {
        House h = new House();
        h.setCode(code);
        h.setLatitude(lat);
        h.setLongitude(lng);
        return h;
    }

    static Set<House> set(House... houses) {
        Set<House> s = new HashSet<>();
        for (House h : houses) s.add(h);
        return s;
    }
}

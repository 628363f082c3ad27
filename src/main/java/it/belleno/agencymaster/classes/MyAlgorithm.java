/*
 * Clusters map items by screen distance at a given zoom without building a cluster hierarchy. Each
 * item is wrapped once in a QuadItem holding its position projected onto the unit square, and is
 * kept both in a list, which fixes the visiting order, and in a point quadtree used for range
 * searches. getClusters walks the list, gathers the items inside a box around each unvisited one
 * and forms a cluster centred on that item, moving items to whichever center is nearer. The list
 * and tree are shared state guarded by locking on mQuadTree, and removal is not supported.
 */
package it.belleno.agencymaster.classes;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups items that lie within a zoom-dependent distance of each other into clusters.
 */
public class MyAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    /**
     * Any modifications should be synchronized on mQuadTree.
     */
    private final Collection<QuadItem<T>> mItems = new ArrayList<QuadItem<T>>();

    /**
     * Any modifications should be synchronized on mQuadTree.
     */
    private final PointQuadTree<QuadItem<T>> mQuadTree = new PointQuadTree<QuadItem<T>>(0, 1, 0, 1);

    /**
     * World width 1 maps every LatLng into the same 0..1 range that bounds the quadtree.
     */
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    /**
     * The item's position is projected once here, so later changes to it are not seen by
     * clustering; adding the same item twice creates two separate wrappers, since QuadItem keeps
     * identity equality.
     */
    public void addItem(T item) {
        final QuadItem<T> quadItem = new QuadItem<T>(item);
        synchronized (mQuadTree) {
            mItems.add(quadItem);
            mQuadTree.add(quadItem);
        }
    }

    /**
     * Locks per item, so another thread may see only part of the collection added.
     */
    public void addItems(Collection<T> items) {
        for (T item : items) {
            addItem(item);
        }
    }

    public void clearItems() {
        synchronized (mQuadTree) {
            mItems.clear();
            mQuadTree.clear();
        }
    }

    @Override
    public void removeItem(T item) {
        throw new UnsupportedOperationException("NonHierarchicalDistanceBasedAlgorithm.remove not implemented");
    }

    public static final int MAX_DISTANCE_AT_ZOOM = 50;

    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // Fractional zoom is truncated, so 10.7 clusters exactly like 10.
        final int discreteZoom = (int) zoom;

        // Converts 50 screen pixels into world units, with 256-pixel tiles making the world 256 ×
        // 2^zoom pixels wide; at zoom 10 this is 50 / 1024 / 256, about 0.00019 of the world
        // width, and at zoom 0 about 0.195.
        final double zoomSpecificSpan = MAX_DISTANCE_AT_ZOOM / Math.pow(2, discreteZoom) / 256;

        // visitedCandidates stops absorbed items from starting their own cluster, while the two
        // maps remember each item's current cluster and its squared distance to that cluster's
        // center.
        Set<QuadItem<T>> visitedCandidates = new HashSet<QuadItem<T>>();
        Set<Cluster<T>> results = new HashSet<Cluster<T>>();
        Map<QuadItem<T>, Double> distanceToCluster = new HashMap<QuadItem<T>, Double>();
        Map<QuadItem<T>, StaticCluster<T>> itemToCluster = new HashMap<QuadItem<T>, StaticCluster<T>>();

        synchronized (mQuadTree) {
            for (QuadItem<T> candidate : mItems) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                Bounds searchBounds = createBoundsFromSpan(candidate.getPoint(), zoomSpecificSpan);
                Collection<QuadItem<T>> clusterItems = mQuadTree.search(searchBounds);
                // The wrapper itself implements Cluster with size 1, so it goes into results
                // directly; its recorded distance of 0 means no later cluster can take it.
                if (clusterItems.size() == 1) {
                    // Only the current marker is in range. Just add the single item to the results.
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, 0d);
                    continue;
                }
                // The cluster is centred on the candidate's own position, not on the mean of its
                // members.
                StaticCluster<T> cluster = new StaticCluster<T>(candidate.mClusterItem.getPosition());
                results.add(cluster);

                for (QuadItem<T> clusterItem : clusterItems) {
                    Double existingDistance = distanceToCluster.get(clusterItem);
                    // Squared projected distances rank the same as real ones, so no square root is
                    // needed.
                    double distance = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
                    if (existingDistance != null) {
                        // Item already belongs to another cluster. Check if it's closer to this cluster.
                        if (existingDistance < distance) {
                            continue;
                        }
                        // Move item to the closer cluster.
                        itemToCluster.get(clusterItem).remove(clusterItem.mClusterItem);
                    }
                    // Ties go to the newer cluster, since only a strictly smaller existing
                    // distance keeps an item where it was; the candidate is in its own box at
                    // distance 0, so it always joins its own cluster.
                    distanceToCluster.put(clusterItem, distance);
                    cluster.add(clusterItem.mClusterItem);
                    itemToCluster.put(clusterItem, cluster);
                }
                // Marks every item in the box, including ones that stayed with an earlier cluster,
                // so none of them starts a new search.
                visitedCandidates.addAll(clusterItems);
            }
        }
        return results;
    }

    /**
     * Copies under the lock into a fresh list, so callers can iterate it while items are being
     * added.
     */
    public Collection<T> getItems() {
        final List<T> items = new ArrayList<T>();
        synchronized (mQuadTree) {
            for (QuadItem<T> quadItem : mItems) {
                items.add(quadItem.mClusterItem);
            }
        }
        return items;
    }

    private double distanceSquared(Point a, Point b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    /**
     * Builds a square of side span centred on p, extending span/2 each way; with span 0.0002
     * around x = 0.5 the box runs from 0.4999 to 0.5001.
     */
    private Bounds createBoundsFromSpan(Point p, double span) {
        double halfSpan = span / 2;
        return new Bounds(
                p.x - halfSpan, p.x + halfSpan,
                p.y - halfSpan, p.y + halfSpan);
    }

    /**
     * Wraps one item with its cached LatLng and projected point, serving both as a quadtree entry
     * and as a single-item cluster.
     */
    private static class QuadItem<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
        private final T mClusterItem;
        private final LatLng mPosition;
        private final Point mPoint;
        private Set<T> singletonSet;

        private QuadItem(T item) {
            mClusterItem = item;
            mPosition = item.getPosition();
            mPoint = PROJECTION.toPoint(mPosition);
            singletonSet = Collections.singleton(mClusterItem);
        }

        @Override
        public Point getPoint() {
            return mPoint;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public Set<T> getItems() {
            return singletonSet;
        }

        @Override
        public int getSize() {
            return 1;
        }
    }
}

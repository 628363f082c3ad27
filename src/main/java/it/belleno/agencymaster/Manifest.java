/*
 * Holds a custom permission name string, grouped under a nested permission class.
 */
package it.belleno.agencymaster;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "it.belleno.next.permission.C2D_MESSAGE";
    }
}

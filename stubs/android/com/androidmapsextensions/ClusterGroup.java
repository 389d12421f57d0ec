/*
 * Stand-in for android-maps-extensions (com.androidmapsextensions.ClusterGroup): cluster group ids.
 */
package com.androidmapsextensions;

public final class ClusterGroup {

    public static final int NOT_CLUSTERED = -1;
    public static final int DEFAULT = 0;

    private ClusterGroup() {
    }
}

// Stand-in for Play services' maps JointType (maps not usable under Robolectric here): the joint kinds a polyline keeps.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int DEFAULT = 0;
    public static final int BEVEL = 1;
    public static final int ROUND = 2;

    private JointType() {
    }
}

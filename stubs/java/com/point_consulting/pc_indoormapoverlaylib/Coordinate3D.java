// Stand-in for point_consulting's pc_indoormapoverlaylib Coordinate3D, which is not served here:
// a latitude, longitude and height (or level).
package com.point_consulting.pc_indoormapoverlaylib;

public class Coordinate3D {
    public final double m_lat;
    public final double m_lng;
    public final double m_z;

    public Coordinate3D(double lat, double lng, double z) {
        m_lat = lat;
        m_lng = lng;
        m_z = z;
    }
}

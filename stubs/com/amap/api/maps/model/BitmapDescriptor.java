// Stand-in for the AMap map SDK (not the real library): an icon for the map.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}

// Stand-in for the AMap navigation SDK (not the real library; it draws nothing): the route shown
// on an AMap.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
	private final AMap map;
	private AMapNaviPath path;

	public RouteOverLay(AMap map, AMapNaviPath path) {
		this.map = map;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	/** Nothing is drawn here; the overlay only holds its path for its map. */
	public void addToMap() {
	}

	/**
	 * Empty; the SDK's version fits the route in view.
	 */
	public void zoomToSpan() {
	}
}

/*
 * Draws the path AMapNavi already holds onto this screen's map and starts emulated guidance along
 * it, while forwarding the activity's create and destroy calls to the MapView.
 */
package com.fenvevia.activity;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.view.RouteOverLay;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

/**
 * Navigation screen, opened once a route is calculated: it shows that route and starts its
 * emulated navigation.
 */
public class Naiv extends Activity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.windowNoTitle(this);
		setContentView(R.layout.navi);
		mapView = (MapView) findViewById(R.id.simplenavimap);
		// The MapView must get the saved state before getMap is used for the overlay below.
		mapView.onCreate(savedInstanceState);
		AMapNavi aMapNavi = AMapNavi.getInstance(this);
		RouteOverLay routeOverLay = new RouteOverLay(mapView.getMap(), aMapNavi.getNaviPath());
		routeOverLay.addToMap();
		aMapNavi.startNavi(AMapNavi.EmulatorNaviMode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is destroyed with the activity so its map resources are released along with
		// the screen.
		mapView.onDestroy();
	}
}

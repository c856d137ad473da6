// Stand-in for the AMap navigation SDK (not the real library; it has no road data): one per
// process. It calculates a route through the points it is given and keeps it; startNavi walks
// that route and tells every listener what a navigation would, with a text per leg.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;
	/** The type of a navigation text meant to be spoken. */
	public static final int NAVI_TEXT = 1;
	/** The error given to onCalculateRouteFailure when a point is missing. */
	public static final int ERROR_POINT = 6;

	private static AMapNavi instance;
	private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
	private AMapNaviPath path;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	public AMapNaviPath getNaviPath() {
		return path;
	}

	/** Routes from the first start point through the via points to the first end point. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		// Listeners hear of success or failure before this returns, while the AMap SDK calculates
		// routes asynchronously and reports the result later.
		if (from == null || to == null || from.isEmpty() || to.isEmpty() || from.contains(null) || to.contains(null)
				|| (wayPoints != null && wayPoints.contains(null))) {
			for (AMapNaviListener listener : listeners) {
				listener.onCalculateRouteFailure(ERROR_POINT);
			}
			return false;
		}
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.get(0));
		path = new AMapNaviPath(points);
		for (AMapNaviListener listener : listeners) {
			listener.onCalculateRouteSuccess();
		}
		return true;
	}

	public boolean startNavi(int type) {
		if (path == null) {
			return false;
		}
		// Every leg is reported at once, before startNavi returns, and onLocationChange and
		// onNaviInfoUpdate are never called; the AMap SDK's navigation unfolds over time.
		List<NaviLatLng> points = path.getCoordList();
		for (AMapNaviListener listener : listeners) {
			listener.onStartNavi(type);
		}
		for (int i = 1; i < points.size(); i++) {
			boolean last = i == points.size() - 1;
			String text = "前方" + Math.round(distance(points.get(i - 1), points.get(i))) + "米到达"
					+ (last ? "目的地" : "第" + i + "个途经点");
			for (AMapNaviListener listener : listeners) {
				listener.onGetNavigationText(NAVI_TEXT, text);
				if (!last) {
					listener.onArrivedWayPoint(i - 1);
				}
			}
		}
		for (AMapNaviListener listener : listeners) {
			listener.onArriveDestination();
			if (type == EmulatorNaviMode) {
				listener.onEndEmulatorNavi();
			}
		}
		return true;
	}

	private static float distance(NaviLatLng a, NaviLatLng b) {
		float[] result = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
		return result[0];
	}
}

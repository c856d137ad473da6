/*
 * Shows a map with the device's location layer, keeps the latest fix's latitude, longitude and
 * address, and sends them to FriendListActivity when commit is pressed, along with the token and
 * url from the launching intent. Turning on the location layer in setmap makes the map call
 * activate. activate starts AMap network location updates with this activity as the listener. Each
 * update moves the location dot, fills the address label and overwrites jd, wd and address.
 * deactivate stops and destroys the location manager, and the MapView lifecycle calls are passed
 * on from the matching activity callbacks.
 */
package com.fenvevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

public class CurrentPositionActivity extends Activity implements
		LocationSource, AMapLocationListener {
	private Button commit = null;
	boolean useDefaultIcon = true;
	private MapView mapView;
	private AMap mAMap;
	private String address = null;
	private TextView tx_my = null;
	private String token = "";
	private String url = "";
	private Button rp_back_btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.windowNoTitle(this);
		setContentView(R.layout.activity_currentposition);
		// Must follow setContentView, because inintmap looks up the MapView in that layout; setmap
		// then turns on the location layer.
		inintmap(savedInstanceState);
		tx_my = (TextView) findViewById(R.id.tx_my);
		commit = (Button) findViewById(R.id.commit_btn);
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		url = intent.getStringExtra("url");
		rp_back_btn = (Button) findViewById(R.id.rp_back_btn);
		rp_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("appdebug", "" + url);
				Intent intent = new Intent();
				intent.putExtra("token", token);
				// jd, wd and address are null until the first non-null fix reaches
				// onLocationChanged, so pressing commit earlier forwards nulls.
				intent.putExtra("jd", jd);
				intent.putExtra("wd", wd);
				intent.putExtra("yqdz", address);
				intent.putExtra("url", url);
				Log.i("appdebug", "当前经度" + jd + "当前纬度" + wd + "当前地址" + address);
				intent.setClass(CurrentPositionActivity.this,
						FriendListActivity.class);
				startActivity(intent);

			}
		});

	}

	private void inintmap(Bundle savedInstanceState) {

		mapView = (MapView) findViewById(R.id.mymapview);
		mapView.onCreate(savedInstanceState);
		mAMap = mapView.getMap();
		setmap();
	}

	private void setmap() {

		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.defaultMarker());
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		mAMap.setMyLocationStyle(myLocationStyle);
		// Registers this activity as the source that the location layer calls activate and
		// deactivate on once setMyLocationEnabled(true) turns the layer on.
		mAMap.setLocationSource(this);// 设置定位监听
		mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		mAMap.setMyLocationEnabled(true);// 显示定位层并可触发定位

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}

	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Only the AMapLocation overload below records fixes; these platform LocationListener
	 * callbacks have empty bodies.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The dot and the address label update only while the map holds a listener, but the fields
		// below are stored for any non-null fix, even after deactivate.
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			tx_my.setText(amapLocation.getAddress());

		}
		Log.i("appdebug", "成功定位");
		if (amapLocation == null)
			return;
		// Coordinates become decimal strings by concatenation, e.g. latitude 39.9 is stored as
		// "39.9"; wd holds latitude and jd longitude.
		wd = amapLocation.getLatitude() + "";
		jd = amapLocation.getLongitude() + "";
		address = amapLocation.getAddress();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		Log.i("appdebug", "定位激活");
		mListener = listener;
		// The manager is created once per activation; a second activate call while one is live
		// only replaces the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(CurrentPositionActivity.this);
			mAMapLocationManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, -1, 10, this);
		}

	}

	private String jd, wd;

	@Override
	public void deactivate() {
		mListener = null;
		// removeUpdates unregisters this activity before destory tears the manager down; clearing
		// the field lets the next activate build a fresh manager.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;

	}

}

/*
 * Plans a drive route on an AMap map and hands the result to a navigation screen. Location fixes,
 * started when the map calls activate, keep the start point in mStartPoints current. The end point
 * comes from intent extras or from a restaurant picked in one of two server-fed lists. Server
 * requests run on PublicForServiceThread and post JSON replies to mHandler under what codes 1, 2
 * and 33; code 33 opens a friend picker whose choices become way points. startGPSNavi passes the
 * three point lists to calculateDriveRoute, and onCalculateRouteSuccess draws the computed path
 * through mRouteOverLay.
 */
package com.fenvevia.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.fenvevia.activity.CurrentPositionActivity;
import com.fenvevia.activity.FriendsPositionToShareActivity;
import com.fenvevia.activity.MainApplication;
import com.fenvevia.activity.MyTracksActivity;
import com.fenvevia.activity.Naiv;
import com.fenvevia.entity.Friends;
import com.fenvevia.entity.Gsmc;
import com.fenvevia.inter.FriendAdapter;
import com.fenvevia.inter.ViewHolderFriend;
import com.fenvevia.inter.ViewHolderGsmc;
import com.fenvevia.thread.PublicForServiceThread;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler built in onCreate is an anonymous inner class that holds the activity, and this
 * annotation silences the lint warning about it.
 */
@SuppressLint("HandlerLeak")
public class RoutePlanActivity extends Activity implements AMapNaviListener,
																	LocationSource,
																	AMapLocationListener{

	private Button commit,Bt_wz;
	private ImageButton jpy,qcf;
	private Button back,bt_my;
	private ListView lv_gsmc;
	/**
	 * gsjd is filled from the Longitude extra and gswd from the Latitude extra, or from a picked
	 * Gsmc; both are passed to NaviLatLng as (gswd, gsjd).
	 */
	private String gsname;
	private double gsjd,gswd;
	
	private AMap mAMap;
	private LocationManagerProxy mAMapLocationManager;
	private LatLng la=null;
	/**
	 * mNaviStart follows the newest fix, mNaviEnd the chosen destination, and mNavisWay the way
	 * point added most recently.
	 */
	private NaviLatLng mNaviStart = null,
								mNaviEnd = null,
								mNavisWay=null;
	private MapView mapView;
	/**
	 * Set by activate and cleared by deactivate; while it is set, each fix is forwarded so the map
	 * can draw the my-location marker.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapNavi mAMapNavi;
	private RouteOverLay mRouteOverLay;
	private ListView listView;
	
	/**
	 * url and token come from the intent extras "url" and "cookies" and are sent with every server
	 * request made here.
	 */
	private String url;
	private String token;
	private Handler mHandler = null;
	
	private Gsmc1Adapter gsmc1adapter = null;
	private GsmcAdapter gsmcadapter = null;
	AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	private ListView lv_friend = null;
	private ListView lv = null;
	
	private SearchView sv_search = null;
	private FriendAdapter friendAdapter = null;
	private PopupWindow pop;
	
	/**
	 * 0 while lv shows gsmcs, 1 once the search text has changed and lv shows search; the lv
	 * item-click handler picks its source list by this flag.
	 */
	private int bz=0;
	private List<Gsmc>  search = new ArrayList<Gsmc>();
	
	/**
	 * Rows of the friend picker; a row's index is also its key in FriendAdapter's shared selection
	 * map.
	 */
	private List<Friends> friendList = new ArrayList<Friends>();
	private List<Gsmc> gsmcs = new ArrayList<Gsmc>();
	
	/**
	 * Argument lists for calculateDriveRoute. mStartPoints holds the newest fix, while mEndPoints
	 * and mWayPoints are filled just before a route request and emptied by startGPSNavi
	 * afterwards.
	 */
	private ArrayList<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	/**
	 * Friends ticked in the picker, in the order they were ticked; entries are the same objects
	 * held in friendList.
	 */
	private List<Friends> selectFs;
	
	/**
	 * Start and end address text sent with the UploadFootPrint request when navigation is
	 * committed.
	 */
	private String my_start_address;
	private String my_end_address;
	/**
	 * The AMapNaviListener callbacks with empty bodies exist only to satisfy the interface; among
	 * them only onCalculateRouteSuccess acts.
	 */
	@Override
	public void onArrivedWayPoint(int wayID) {
		
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
		
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
		
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}

	@Override
	public void onReCalculateRouteForYaw() {
		
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Reads the path from the last calculateDriveRoute; when it is null nothing is drawn.
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		if (naviPath == null) {
			return;
		}
		// The overlay is given the new path before addToMap, so the drawn route matches the latest
		// calculation.
		mRouteOverLay.setRouteInfo(naviPath);
		mRouteOverLay.addToMap();
	}

	@Override
	public void onEndEmulatorNavi() {
		
	}

	@Override
	public void onArriveDestination() {
		
	}
	
	@Override
	public void onGetNavigationText(int type, String text) {
		
	}

	@Override
	public void onInitNaviFailure() {
		
	}

	
	@Override
	public void onInitNaviSuccess() {
		
	}

	@Override
	public void onStartNavi(int type)  {
		
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}
	
	/**
	 * Plain android Location callbacks are left empty; fixes are handled in the AMapLocation
	 * overload below.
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

	
	/**
	 * Each fix first goes to the map's listener, then replaces the start point. mStartPoints is
	 * cleared before the add, so after a fix it holds one point, the newest position.
	 */
	@Override
	public void onLocationChanged(AMapLocation Location) {
		Log.i("chen", "定位成功导航界面的定位");
		if (mListener != null && Location != null)
			mListener.onLocationChanged(Location);
		if (Location == null)
			return;
			
		mNaviStart=new NaviLatLng(Location.getLatitude(), Location.getLongitude());
		
		if(mStartPoints != null)
			mStartPoints.clear();
		// The fix's address text becomes the start address uploaded by the commit button.
		my_start_address = Location.getAddress();
		Log.i("chen", my_start_address);
		mStartPoints.add(mNaviStart);
		
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only while the field is null, so repeated activate calls reuse
		// one set of updates until deactivate drops it.
		if (mAMapLocationManager == null) {
			Log.i("chen", "激活定位");
			mAMapLocationManager = LocationManagerProxy
					.getInstance(RoutePlanActivity.this);
			
			// Requests fixes from the "lbs" provider at most every 60000 ms and after 5 m of
			// movement, delivered to onLocationChanged(AMapLocation).
			mAMapLocationManager.requestLocationUpdates("lbs", 60000, 5, this);
		}
	}

	@Override
	public void deactivate() {
		Log.i("chen", "销毁地图");
		mListener = null;
		// Updates are removed before destory, and the field is nulled so that the next activate
		// builds a new manager.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	
	@Override
	public void onResume() {
		Log.i("chen", "页面重启");
		super.onResume();
		// MapView has to receive the activity lifecycle calls itself, so each lifecycle method
		// forwards to it.
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		Log.i("chen", "页面暂停");
		super.onPause();
		mapView.onPause();
		// Stops location updates while the screen is paused; startGPSNavi also calls onPause after
		// launching the navigation screen.
		deactivate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Unregisters this activity from the shared AMapNavi instance so route callbacks stop
		// reaching a destroyed activity.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		mAMap.clear();
		mStartPoints.clear();
		mEndPoints.clear();
	}

	
	
	/**
	 * Fits the camera to the drawn route when the overlay exists.
	 */
	public void onMapLoaded() {
		if (mRouteOverLay != null) {
			mRouteOverLay.zoomToSpan();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.windowNoTitle(this);
		setContentView(R.layout.activity_routeplan);
		// init has to run first: it binds commit and the map, and registers this activity as the
		// map's location source and navi listener.
		init(savedInstanceState);
		// Starts with no start point, so the first fix that arrives sets it.
		if(mStartPoints != null)
			mStartPoints.clear();
		
		lv = (ListView)findViewById(R.id.lv_gsmc);
		back = (Button)findViewById(R.id.rp_back_btn);
		jpy = (ImageButton)findViewById(R.id.jpy_btn);
		qcf = (ImageButton)findViewById(R.id.eat_btn);
		sv_search = (SearchView)findViewById(R.id.sv_search);
		Bt_wz = (Button)findViewById(R.id.py);
		bt_my = (Button)findViewById(R.id.myzu);
		
		MainApplication.getInstance().addActivity(this);
		selectFs = new ArrayList<Friends>();
		// Built in code and reused as the dialog body for every friend reply, so it has to be
		// detached from the old dialog before it is set again.
		lv_friend = new ListView(this);
	
		// 1: restaurant drop-down list, 2: restaurant search list, 33: nearby friends to pick up
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The Handler is created on the UI thread, so replies are handled there and may
				// touch views; msg.obj carries the reply JSON as a String.
				switch (msg.what) {
				case 33:
					String jsonreult = (String)msg.obj;
					try {
						// Each entry of "list" becomes a Friends object from xm and dqwz (decoded
						// with Tools.decode) and dqjd and dqwd (kept as strings). friendList is
						// appended to here; the code 1 reply is what empties it.
						JSONObject json1 = new JSONObject(jsonreult);
						JSONArray arryList = json1.getJSONArray("list");
						for(int i=0;i<arryList.length();i++){
							Friends friends = new Friends();
							String name = Tools.decode(arryList.getJSONObject(i).getString("xm"));
							String dz = Tools.decode(arryList.getJSONObject(i).getString("dqwz"));
							String pyjd = arryList.getJSONObject(i).getString("dqjd");
							String pywd = arryList.getJSONObject(i).getString("dqwd");
							Log.i("chen", name+dz+pyjd+pywd+i);
							friends.setName(name);
							friends.setDz(dz);friends.setJd(pyjd);friends.setWd(pywd);
							friendList.add(friends);
						}
						if(friendAdapter!=null){
							friendAdapter=null;
						}
						friendAdapter = new FriendAdapter(RoutePlanActivity.this, friendList);
						lv_friend.setAdapter(friendAdapter);
						friendAdapter.notifyDataSetChanged();
						if (lv_friend != null) {
				            // A view may have only one parent, and setView on a view that still
				            // sits in the previous dialog would fail, so it is detached first and
				            // the old selection and way points are dropped.
				            if (lv_friend.getParent() != null && ((ViewGroup) lv_friend.getParent()).getChildCount() > 0) {
				                ((ViewGroup) lv_friend.getParent()).removeView(lv_friend);
				                mWayPoints.clear();
								selectFs.clear();
				            }
				        }
						builder = new AlertDialog.Builder(RoutePlanActivity.this);
						builder.setView(lv_friend);
						builder.setTitle("选择朋友(限3位)");
						builder.setPositiveButton("开始导航", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
								// Accepts one or two ticked friends, since the size must be above
								// 0 and below 3. For example, three ticks go to the else branch,
								// which shows the count and clears the selection.
								if(selectFs.size()<3&&selectFs.size()>0){
									
									for(int i=0;i<selectFs.size();i++){
										Friends f = selectFs.get(i);
										
										// dqwd and dqjd are parsed with Double.valueOf, so a value
										// that is not numeric throws NumberFormatException here.
										addViaPoint(Double.valueOf(f.getWd()), Double.valueOf(f.getJd()));
										
									}
									// The destination is appended after the way points are
									// gathered, and startGPSNavi then empties both mEndPoints and
									// mWayPoints.
									mEndPoints.add(mNaviEnd);
									startGPSNavi();
									
									// Resets FriendAdapter's shared selection map so that the
									// checkboxes come back unticked the next time the picker
									// opens.
									for (int j = 0; j < friendList.size(); j++) {
										FriendAdapter.getIsSelected().put(j, false);
									}
									mWayPoints.clear();
									selectFs.clear();
									friendAdapter.notifyDataSetChanged();
									((ViewGroup) lv_friend.getParent()).removeView(lv_friend);
									dialog.cancel();
									mWayPoints.clear();
									selectFs.clear();
									
								}else{
									Toast.makeText(getApplicationContext(), "所接朋友人数："+selectFs.size()+"不符合条件", Toast.LENGTH_LONG).show();
									selectFs.clear();
								}
								}
						});
						// Cancelling also detaches lv_friend and clears the selection, so the next
						// reply can reuse the view.
						builder.setNegativeButton(R.string.exit_dialog_btn_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((ViewGroup) lv_friend.getParent()).removeView(lv_friend);
							if(selectFs!=null)
								selectFs.clear();
							}
						});
						dialog = builder.create();
						dialog.show();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case 1:
					String jsonStr = (String) msg.obj;
					// Each reply replaces gsmcs in place, and the adapters that hold this list
					// read the new rows.
					if (gsmcs != null)
						gsmcs.clear();
					try {
						JSONObject json = new JSONObject(jsonStr);
						JSONArray arryList = json.getJSONArray("list");
						// An empty list only shows a toast; no popup is built.
						if(arryList.length()<1)Toast.makeText(RoutePlanActivity.this, "亲，您还没有预订任何酒楼（或饭店）请先预订饭店", Toast.LENGTH_LONG).show();
						else{

							if (friendList != null)
								friendList.clear();
							for (int i = 0; i < arryList.length(); i++) {
								Gsmc gsmc1 = new Gsmc();
								String gsmc = Tools.decode(arryList.getJSONObject(i).getString("gsmc"));
								String gsdz = Tools.decode(arryList.getJSONObject(i).getString("gsdz"));
								double jd = arryList.getJSONObject(i).getDouble("jd");
								double wd = arryList.getJSONObject(i).getDouble("wd");
								gsmc1.setGsmc(gsmc);
								gsmc1.setAddress(gsdz);
								gsmc1.setJd(jd);
								gsmc1.setWd(wd);
								gsmcs.add(gsmc1);
							}
							if (gsmcs == null) {
								pop.dismiss();
							} else {
								// The popup toggles: a reply while it shows closes it and drops
								// the reference, so the following reply builds a new one.
								if (pop == null || !pop.isShowing()) {
									// The list view, its adapter and its click handler are built
									// once; later replies refill gsmcs, which the same adapter
									// reads.
									if (gsmcadapter == null) {
										LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										lv_gsmc = (ListView) inflater.inflate(R.layout.alert_dialog_gsmc, null);
										gsmcadapter = new GsmcAdapter(RoutePlanActivity.this, gsmcs);
										lv_gsmc.setFocusable(true);
										lv_gsmc.setItemsCanFocus(true);
										lv_gsmc.setAdapter(gsmcadapter);  
										lv_gsmc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> arg0,
													View arg1, int position, long arg3) {
												// Picking a row sets the destination, then asks the
												// server for nearby friends under code 33, sending
												// the token and the restaurant name; that reply
												// opens the friend dialog.
												gsname = gsmcs.get(position).getGsmc();
												my_end_address = gsmcs.get(position).getAddress();
												gsjd = gsmcs.get(position).getJd();
												gswd = gsmcs.get(position).getWd();
												mNaviEnd = new NaviLatLng(gswd,gsjd);
												JSONObject json = new JSONObject();
												try {
													json.put("token", token);
													json.put("gsmc", gsname);
													PublicForServiceThread serviceThread = new PublicForServiceThread(
															url, mHandler,
															33,
															"GetNearFriend",
															json);
													serviceThread.start();
												} catch (JSONException e) {
													e.printStackTrace();
												}
												pop.dismiss();
											}
										});
									}
									// A fresh PopupWindow wraps the reused list each time. The
									// background drawable together with setOutsideTouchable lets a
									// touch outside dismiss it, and it drops down below jpy.
									pop = new PopupWindow(lv_gsmc,
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									pop.setBackgroundDrawable(new BitmapDrawable());
									pop.setOutsideTouchable(true);
									pop.setFocusable(true);
									pop.update();
									pop.showAsDropDown(jpy, 0, 0);
								} else {
									pop.dismiss();
									pop = null;
								}
							}
						
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
				case 2:
					
					String jsonStr1gsmc = (String) msg.obj;
					// A new list discards any end point queued earlier, then the search box is
					// shown above the list.
					mEndPoints.clear();
					if (gsmcs != null)
						gsmcs.clear();
					sv_search.setVisibility(View.VISIBLE);
					try {
						JSONObject jsons = new JSONObject(jsonStr1gsmc);
						JSONArray arryList = jsons.getJSONArray("list");
						if(arryList.length()<1)Toast.makeText(RoutePlanActivity.this, "亲，您还没有预订任何酒楼（或饭店）请先预订饭店", Toast.LENGTH_LONG).show();
						else{
							for (int i = 0; i < arryList.length(); i++) {
								Gsmc gsmc1 = new Gsmc();
								String gsmc = Tools.decode(arryList.getJSONObject(i).getString("gsmc"));
								String gsdz = Tools.decode(arryList.getJSONObject(i).getString("gsdz"));
								double jd = arryList.getJSONObject(i).getDouble("jd");
								double wd = arryList.getJSONObject(i).getDouble("wd");
								Log.i("chen", gsmc);
								gsmc1.setGsmc(gsmc);
								gsmc1.setAddress(gsdz);
								gsmc1.setJd(jd);
								gsmc1.setWd(wd);
								gsmcs.add(gsmc1);
							}
							if (gsmcs == null) {
								Toast.makeText(RoutePlanActivity.this, "您还没有预订餐厅请先预订餐厅", Toast.LENGTH_LONG).show();
							} else {
								Log.i("chen", "sdasdasdsdsda");
								// A new adapter over the full gsmcs is shown, and bz is reset to 0
								// so that clicks index gsmcs.
								gsmc1adapter = new Gsmc1Adapter(RoutePlanActivity.this, gsmcs);
								lv.setAdapter(gsmc1adapter);
								bz = 0;
								lv.setVisibility(View.VISIBLE);
								// Filters gsmcs by substring match on the name each time the text
								// changes. For example, text "A" keeps the names containing "A",
								// and clearing the text back to "" matches every name because
								// contains("") is true.
								sv_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
									@Override
									public boolean onQueryTextSubmit(String query) {
										return false;
									}
									@Override
									public boolean onQueryTextChange(String newText) {
										
										Log.i("chen", newText);
										if(search!=null){
											
											search.clear();
										}
										for (int i = 0; i < gsmcs.size(); i++) {
											if(gsmcs.get(i).getGsmc().contains(newText)){
												
												search.add(gsmcs.get(i));
											}
										}
										// The adapter is rebuilt over search each time, so lv
										// shows only the matching rows.
										gsmc1adapter = new Gsmc1Adapter(RoutePlanActivity.this, search);
										gsmc1adapter.notifyDataSetChanged();
										lv.setAdapter(gsmc1adapter);
										Log.i("chen", "选择的公司"+search.size());
										// From the first query change on, row positions refer to
										// search rather than gsmcs, until a new list sets bz
										// back to 0.
										bz = 1;
										return false;
									}
								});
								
							}
							if(lv!=null){
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// The position refers to whichever list lv currently
										// shows, so bz decides whether search or gsmcs is indexed.
										if(bz==1){
											search.get(position).getGsmc();
											my_end_address = search.get(position).getAddress();
											gsjd = search.get(position).getJd();
											gswd = search.get(position).getWd();
											Log.i("chen", "gsjd"+gsjd+"gswd"+gswd);
											sv_search.clearAnimation();
											mNaviEnd = new NaviLatLng(gswd,gsjd);
										}else{
											gsmcs.get(position).getGsmc();
											my_end_address = gsmcs.get(position).getAddress();
											Log.i("chen", "选择的地点"+my_end_address);
											gsjd = gsmcs.get(position).getJd();
											gswd = gsmcs.get(position).getWd();
											mNaviEnd = new NaviLatLng(gswd,gsjd);
										}
										// Hides the list once a destination is chosen; the route
										// starts only when commit is pressed.
										lv.setVisibility(View.GONE);												
									}
								});
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
				
		// Resets both button images, clears the friend state and closes the screen.
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				jpy.setBackgroundResource(R.drawable.jpy_btn1);
				qcf.setBackgroundResource(R.drawable.qcf_btn1);
				selectFs.clear();
				friendList.clear();
				RoutePlanActivity.this.finish();
			}
		});
		
		lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's holder gives its checkbox. The toggled state is written to
				// FriendAdapter's map under the row position and mirrored into selectFs; the
				// contains check keeps a friend from being added twice.
				ViewHolderFriend holder = (ViewHolderFriend) view.getTag();
				holder.f_ischeck_cb.toggle();
				FriendAdapter.getIsSelected().put(position,holder.f_ischeck_cb.isChecked());
				if (holder.f_ischeck_cb.isChecked() == true && !selectFs.contains(friendList.get(position))) {
					selectFs.add(friendList.get(position));
				} else if (selectFs.contains(friendList.get(position))) {
					selectFs.remove(friendList.get(position));
				}
				friendAdapter.notifyDataSetChanged();
				
			}
		});
		
		// Shows a small menu above Bt_wz with two entries. Each entry opens another activity,
		// passing token and url, and finishes this one.
		Bt_wz.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View view)
			{
				if(view == Bt_wz)
				{
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View popview = inflater.inflate(R.layout.menu, null);
					// This local pop shadows the field, so the restaurant popup is not affected by
					// this menu.
					final PopupWindow pop = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
					TextView my = (TextView)popview.findViewById(R.id.tv_myloc);
					TextView hy = (TextView)popview.findViewById(R.id.tv_hyloc);
					pop.setBackgroundDrawable(new BitmapDrawable());
					int location[] = new int[2];                                      
					// Fills location with the button's screen x and y, which the NO_GRAVITY
					// placement below uses.
					view.getLocationOnScreen(location);
					pop.setOutsideTouchable(true);   
					pop.setFocusable(true);
					pop.update();
					
					my.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							sv_search.setVisibility(View.GONE);
							lv.setVisibility(View.GONE);
							Intent intent = new Intent();
							intent.putExtra("token", token);
							intent.putExtra("url", url);
							intent.setClass(RoutePlanActivity.this, CurrentPositionActivity.class);
							RoutePlanActivity.this.startActivity(intent);
							pop.dismiss();
							RoutePlanActivity.this.finish();
						}
					});
					
					hy.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							sv_search.setVisibility(View.GONE);
							lv.setVisibility(View.GONE);
							Intent intent = new Intent();
							intent.putExtra("token", token);
							intent.putExtra("url", url);
							intent.setClass(RoutePlanActivity.this, FriendsPositionToShareActivity.class);
							RoutePlanActivity.this.startActivity(intent);
							pop.dismiss();
							RoutePlanActivity.this.finish();
						}
					});
					
					// NO_GRAVITY places the popup at absolute screen coordinates. Its top edge sits
					// one button height above the button's top; a 96 px button at y = 800 gives y
					// = 704.
					pop.showAtLocation(Bt_wz, Gravity.NO_GRAVITY, location[0], location[1]-Bt_wz.getHeight());
				}
			}
		});
		
		// The caller passes the server address as "url" and the token as "cookies".
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		token = intent.getStringExtra("cookies");
		
		// Without a Company extra, gsjd and gswd keep their default 0.0, so mNaviEnd starts at
		// (0.0, 0.0) until a restaurant is picked.
		if(intent.getStringExtra("Company")!=null){
			gsjd = Double.valueOf(intent.getStringExtra("Longitude"));
			gswd = Double.valueOf(intent.getStringExtra("Latitude"));
			Log.i("chen", "Company"+intent.getStringExtra("Company")+"纬度"+gswd+"经度"+gsjd);
		}
		my_end_address = intent.getStringExtra("Company");
		mNaviEnd=new NaviLatLng(gswd, gsjd);
		
		// Restores both button images and requests the restaurant list under code 2, which fills
		// the searchable list lv.
		qcf.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				jpy.setBackgroundResource(R.drawable.jpy_btn1);
				qcf.setBackgroundResource(R.drawable.qcf_btn1);
				JSONObject json = new JSONObject();
				try {
					json.put("token", token);
					Log.i("chen", "去吃饭"+url);
					PublicForServiceThread serviceThread = new PublicForServiceThread(
							url, mHandler,
							2,
							"GetCtwz",
							json);
					serviceThread.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		// Opens MyTracksActivity with only the token and leaves this activity running.
		bt_my.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				sv_search.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("token", token);
				intent.setClass(RoutePlanActivity.this, MyTracksActivity.class);
				RoutePlanActivity.this.startActivity(intent);
			}
		});
		// Hides the searchable list, switches both buttons to their second images and requests the
		// restaurant list under code 1, which fills the drop-down popup.
		jpy.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				lv.setVisibility(View.GONE);
				sv_search.setVisibility(View.GONE);
				jpy.setBackgroundResource(R.drawable.jpy_btn2);
				qcf.setBackgroundResource(R.drawable.qcf_btn2);
				JSONObject json = new JSONObject();
				try {
					json.put("token", token);
					PublicForServiceThread serviceThread = new PublicForServiceThread(
							url, mHandler,
							1,
							"GetCtwz",
							json);
					serviceThread.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Uploads the start and end addresses with a null handler, so no reply is handled, then
		// queues the start and end points and asks for a route.
		commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("token", token);
					json.put("qd", my_start_address);
					json.put("zd", my_end_address);
					PublicForServiceThread serviceThread = new PublicForServiceThread(
							url, null,
							0,
							"UploadFootPrint",
							json);
					serviceThread.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The contains check keeps the newest fix from being queued twice when
				// onLocationChanged has already added it.
				if (mNaviStart != null && !mStartPoints.contains(mNaviStart))
					mStartPoints.add(mNaviStart);
				mEndPoints.add(mNaviEnd);
				startGPSNavi();
				lv.setVisibility(View.GONE);
				sv_search.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Appends one way point built from the two arguments in the given order and confirms with a
	 * toast; once the list holds three or more, a second toast is also shown.
	 */
	private void addViaPoint(double longitude,double latitude)
	{
		mNavisWay=new NaviLatLng(longitude, latitude);
		la=new LatLng(longitude, latitude);
		mWayPoints.add(mNavisWay);
		Toast.makeText(this, "已添加途经点", Toast.LENGTH_SHORT).show();
		Log.i("chen", mWayPoints.size()+"");
		
		if(mWayPoints.size()>=3)
			Toast.makeText(this, "途经点限制三个", Toast.LENGTH_SHORT).show();
	}
	
	
	private void init(Bundle savedInstanceState) {
		commit = (Button)findViewById(R.id.btn_navigate);
		
		mapView = (MapView) findViewById(R.id.simple_route_map);
		// MapView.onCreate must receive the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);

		mAMap = mapView.getMap();
		
		setmap();

		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(this);
		// The overlay is bound to this map and later gets its path in onCalculateRouteSuccess.
		mRouteOverLay = new RouteOverLay(mAMap, null);
		
	}

	/**
	 * Styles the my-location marker and makes this activity the map's location source, which is
	 * how the map comes to call activate and deactivate.
	 */
	private void setmap() {
		 MyLocationStyle myLocationStyle = new MyLocationStyle();
		 myLocationStyle.myLocationIcon(BitmapDescriptorFactory.defaultMarker());
		 myLocationStyle.strokeColor(Color.BLACK);
	     // Alpha 100 of 255 makes the accuracy circle roughly 39 percent opaque blue.
	     myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
	     myLocationStyle.strokeWidth(1.0f);
		 mAMap.setLocationSource(this);
		 mAMap.getUiSettings().setMyLocationButtonEnabled(true);
		 mAMap.setMyLocationEnabled(true);
		 mAMap.setMyLocationStyle(myLocationStyle);
		 mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}
		
	private void startGPSNavi() {
		// Requests a drive route in emulator mode from the three point lists; the boolean reports
		// whether the request was accepted, and the path itself arrives in
		// onCalculateRouteSuccess.
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, mWayPoints, AMapNavi.EmulatorNaviMode);
		if (!isSuccess){
				Toast.makeText(this, "算路失败", Toast.LENGTH_LONG).show();
				// Both branches empty the end and way points so that the next request starts
				// clean, while mStartPoints keeps the current fix.
				mEndPoints.clear();mWayPoints.clear();
		}else{
			// On success the Naiv screen is started, and onPause then stops this screen's map and
			// location updates.
			Intent NaivIntent = new Intent();
			NaivIntent.setClass(this, Naiv.class);
			startActivity(NaivIntent);
			onPause();
			mEndPoints.clear();mWayPoints.clear();
		}
		
	}
	

	/**
	 * Backs the searchable list lv with name and address rows from gsmc_list_item, reusing
	 * recycled rows through a ViewHolderGsmc stored as the row tag. It reads the list it was given
	 * directly, so changes to that list show on the next layout.
	 */
	public class Gsmc1Adapter extends BaseAdapter{
		private List<Gsmc> gsmc_list;
		private Context context = null;
		private LayoutInflater inflater = null;
		public Gsmc1Adapter(Context context,List<Gsmc> gsmc_list){
			this.context = context;
			this.gsmc_list = gsmc_list;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			
			return gsmc_list.size();
			
		}

		@Override
		public Object getItem(int position) {
			
			return gsmc_list.get(position);
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderGsmc holdergsmc = null;
			// A row is inflated and its two TextViews looked up only when no recycled view is
			// passed in; otherwise the holder saved in the tag is reused.
			if(convertView == null){
				holdergsmc = new ViewHolderGsmc();
				convertView = inflater.inflate(R.layout.gsmc_list_item, null);
				holdergsmc.gsmc = (TextView)convertView.findViewById(R.id.gsname);
				holdergsmc.address = (TextView)convertView.findViewById(R.id.gsdz);
				convertView.setTag(holdergsmc);
			}else{
				holdergsmc = (ViewHolderGsmc)convertView.getTag();
			}
			// Text is set on every call, because a recycled row still shows the values of its
			// previous position.
			holdergsmc.gsmc.setText(gsmc_list.get(position).getGsmc());
			holdergsmc.address.setText(gsmc_list.get(position).getAddress());
			
			return convertView;
		}
		
	}
	
/**
 * Works the same way as Gsmc1Adapter and backs the drop-down restaurant popup built for the code 1
 * reply.
 */
public class GsmcAdapter extends BaseAdapter{
	private List<Gsmc> gsmc_list;
	private Context context = null;
	private LayoutInflater inflater = null;
	public GsmcAdapter(Context context,List<Gsmc> gsmc_list){
		this.context = context;
		this.gsmc_list = gsmc_list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		
		return gsmc_list.size();
		
	}

	@Override
	public Object getItem(int position) {
		
		return gsmc_list.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderGsmc holdergsmc = null;
		// Rows are inflated only when none is recycled, and the holder tag spares repeated
		// findViewById calls.
		if(convertView == null){
			holdergsmc = new ViewHolderGsmc();
			convertView = inflater.inflate(R.layout.gsmc_list_item, null);
			holdergsmc.gsmc = (TextView)convertView.findViewById(R.id.gsname);
			holdergsmc.address = (TextView)convertView.findViewById(R.id.gsdz);
			convertView.setTag(holdergsmc);
		}else{
			holdergsmc = (ViewHolderGsmc)convertView.getTag();
		}
		// Both fields are rebound on every call so that recycled rows show the data for the
		// current position.
		holdergsmc.gsmc.setText(gsmc_list.get(position).getGsmc());
		holdergsmc.address.setText(gsmc_list.get(position).getAddress());
		
		return convertView;
	}
	
}
}

/*
 * Shows a map that follows the device location and lets the user pick a venue from lists the
 * server returns. The user can also pick friends near that venue, and from there a drive route is
 * calculated and a navigation screen opened. Button handlers start PublicForServiceThread requests
 * tagged 1, 2 or 33. The single mHandler parses each JSON reply and builds a drop-down popup or a
 * friend dialog from it. State shared across these steps lives in fields: gsmcs, friendList,
 * selectFs, the popup pop, the end point mNaviEnd and the three point lists handed to
 * calculateDriveRoute in startGPSNavi.
 */
package com.fenvevia.activity;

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
import android.view.WindowManager;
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
import com.fenvevia.entity.Friends;
import com.fenvevia.entity.Gsmc;
import com.fenvevia.inter.FriendAdapter;
import com.fenvevia.inter.ViewHolderFriend;
import com.fenvevia.inter.ViewHolderGsmc;
import com.fenvevia.location.TTSController;
import com.fenvevia.thread.PublicForServiceThread;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler made in onCreate is an anonymous inner class and so holds a reference to this
 * activity; the annotation silences the lint check for that.
 */
@SuppressLint("HandlerLeak")
public class test extends Activity implements AMapNaviListener, LocationSource,AMapLocationListener {

    private Button back ,commit;
    private AMap mAMap;
    private MapView mapView;
    /**
     * Written only by addViaPoint, together with mNavisWay.
     */
    private LatLng la = null;
    /**
     * Holds the latest location fix; startGPSNavi replaces it with a fixed point before routing.
     */
    private NaviLatLng mNaviStart = null;
    /**
     * First set from the intent extras in onCreate, then replaced whenever a venue row is tapped,
     * and replaced again inside startGPSNavi.
     */
    private NaviLatLng mNaviEnd = null;
    private NaviLatLng mNavisWay = null;
    /**
     * Built in onCreate with no Looper argument, so it runs on the thread that called onCreate,
     * the UI thread, and can touch views directly.
     */
    private Handler mHandler=null;
    /**
     * Sent as qd and zd in the UploadFootPrint request; the start comes from the last fix, the end
     * from the intent or a tapped venue.
     */
    private String my_start_address,my_end_address;
    private RouteOverLay mRouteOverLay;
    private AMapNavi mAMapNavi;
    private ImageButton jpy,qcf;
    /**
     * Filled from the "url" and "cookies" intent extras; every server request and every started
     * activity reuses them.
     */
    private String url,token;
    private Button Bt_wz, bt_my;
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * One popup slot shared by both venue lists; whether it is null or showing decides if a reply
     * opens a new popup or closes the current one.
     */
    private PopupWindow pop;
    private ListView listView;
    /**
     * Both adapters are built once, on the first non-empty reply of their kind, and wrap the same
     * gsmcs list object.
     */
    private Gsmc1Adapter gsmc1adapter=null;
    private GsmcAdapter gsmcadapter=null;
    /**
     * gsjd comes from the "Longitude" extra or a venue's jd, gswd from "Latitude" or wd; mNaviEnd
     * is built as (gswd, gsjd).
     */
    private double gsjd,gswd;
    /**
     * lv_friend is created once in onCreate and moved into each new friend dialog.
     */
    private ListView lv_gsmc,lv_friend=null;
    private String gsname=null;
    private SearchView sv_search = null;
    private FriendAdapter friendAdapter=null;
    /**
     * Appended by every friend reply; handler case 1 is the only place it is cleared.
     */
    private List<Friends> friendList = new ArrayList<Friends>();
    /**
     * Cleared by handler case 1 only; case 2 appends to whatever is already there.
     */
    private List<Gsmc> gsmcs = new ArrayList<Gsmc>();
    /**
     * The friends currently checked in the friend dialog; an entry is added or removed on each row
     * tap.
     */
    private List<Friends> selectFs;
    AlertDialog.Builder builder;
    /**
     * The three lists are the arguments to calculateDriveRoute; startGPSNavi clears and refills
     * each one with a single point.
     */
    private ArrayList<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    /**
     * Holds the dialog from the latest friend reply.
     */
    private AlertDialog dialog;

    /**
     * Left empty; startGPSNavi reports a rejected request itself, using the boolean that
     * calculateDriveRoute returns.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {}

    /**
     * Draws the calculated route: the overlay takes the navigator's current path and adds it to
     * the map.
     */
    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath naviPath = mAMapNavi.getNaviPath();
        // With no path available, nothing is drawn and the previous overlay content stays.
        if (naviPath == null) {
            return;
        }
        mRouteOverLay.setRouteInfo(naviPath);
        mRouteOverLay.addToMap();
    }

    @Override
    public void onEndEmulatorNavi() {}

    /**
     * Left empty here; init also registers ttsManager with the same navigator.
     */
    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onInitNaviFailure() {}

    @Override
    public void onInitNaviSuccess() {}

    @Override
    public void onArriveDestination() {}

    @Override
    public void onArrivedWayPoint(int index) {}

    @Override
    public void onGpsOpenStatus(boolean enabled) {}

    @Override
    public void onLocationChange(AMapNaviLocation naviLocation) {}

    @Override
    public void onReCalculateRouteForTrafficJam() {}

    @Override
    public void onReCalculateRouteForYaw() {}

    @Override
    public void onStartNavi(int type) {}

    @Override
    public void onTrafficStatusUpdate() {}

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {}

    @Override
    public void onNaviInfoUpdate(NaviInfo ai) {}

    /**
     * These four come from the location listener interface; only the AMapLocation overload below
     * does any work.
     */
    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Handles each fix. It first forwards the fix to the map's listener so the location marker
     * moves, then makes that fix the single route start and records its address.
     */
    @Override
    public void onLocationChanged(AMapLocation Location) {
        Log.i("chen","定位成功导航界面的定位");
        if (mListener != null && Location != null) {
            mListener.onLocationChanged(Location);
        }
        // The null check comes after forwarding because the forward is already guarded; a null fix
        // leaves the start point unchanged.
        if (Location == null) {
            return;
        }
        mNaviStart=new NaviLatLng(Location.getLatitude(), Location.getLongitude());
        // Clearing first keeps exactly one start point, the newest one.
        if (mStartPoints != null) {
            mStartPoints.clear();
        }
        my_start_address = Location.getAddress();// 确定位置
        Log.i("chen",my_start_address);
        mStartPoints.add(mNaviStart);
    }

    /**
     * LocationSource entry point: keeps the map's listener and starts updates the first time only,
     * so repeated calls do not register twice.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // 激活定位
        mListener = listener;
        if (mAMapLocationManager == null) {
            Log.i("chen","激活定位");
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // Provider "lbs", a minimum interval of 60 * 1000 = 60000 ms and a minimum distance of
            // 5.
            mAMapLocationManager.requestLocationUpdates("lbs", 60 * 1000, 5, this);
        }
    }

    /**
     * Stops and destroys the location proxy and drops the listener; the null at the end lets a
     * later activate create a fresh proxy.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state and needs each activity lifecycle call passed on to it: here
        // save, and below resume, pause and destroy.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The navigator is a shared instance, so the listener is removed to stop callbacks into
        // this finished activity; clear then removes the route overlay and markers.
        AMapNavi.getInstance(this).removeAMapNaviListener(this);
        mAMap.clear();
    }

    /**
     * Zooms the camera to fit the drawn route; init creates the overlay, so it is non-null once
     * onCreate has run.
     */
    public void onMapLoaded() {
        if (mRouteOverLay != null) {
            mRouteOverLay.zoomToSpan();
        }
    }

    /**
     * Order matters: init must run first because it finds commit and the map, which are used
     * further down. The handler exists before any button can start a request, and the intent
     * extras are read last to set the initial end point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.windowNoTitle(this);
        setContentView(R.layout.activity_routeplan);
        init(savedInstanceState);
        back = (Button) findViewById(R.id.rp_back_btn);
        jpy = (ImageButton) findViewById(R.id.jpy_btn);
        qcf = (ImageButton) findViewById(R.id.eat_btn);
        sv_search = (SearchView) findViewById(R.id.sv_search);
        Bt_wz=(Button)findViewById(R.id.py);
        bt_my=(Button)findViewById(R.id.myzu);
        MainApplication.getInstance().addActivity(this);
        selectFs = new ArrayList<Friends>();
        // Built in code rather than from a layout, so it has no parent until a dialog adopts it.
        lv_friend=new ListView(this);
        // Dispatches server replies on msg.what: 33 is the friend list near a venue, 1 is the
        // venue list for jpy, 2 is the venue list for qcf; each reply is a JSON string in msg.obj
        // with a "list" array.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                JSONObject json;
                JSONArray arryList;
                Friends friends;
                Gsmc  gsmc1;
                switch(msg.what){
                    case 33:{
                        String jsonreult=(String)msg.obj;
                        try {
                            json=new JSONObject(jsonreult);
                            arryList=json.getJSONArray("list");
                            // xm and dqwz pass through Tools.decode; dqjd and dqwd stay strings
                            // and are parsed with Double.valueOf only when navigation starts.
                            for(int i=0;i<arryList.length();i++){
                                friends=new Friends();
                                String name=Tools.decode(arryList.getJSONObject(i).getString("xm"));
                                String dz=Tools.decode(arryList.getJSONObject(i).getString("dqwz"));
                                String pyjd=arryList.getJSONObject(i).getString("dqjd");
                                String pywd=arryList.getJSONObject(i).getString("dqwd");
                                friends.setName(name);
                                friends.setDz(dz);
                                friends.setJd(pyjd);
                                friends.setWd(pywd);
                                friendList.add(friends);
                            }
                            // A new adapter is bound on every reply, so the dialog shows the whole
                            // current friendList.
                            if(friendAdapter!=null)  friendAdapter=null;
                            friendAdapter=new FriendAdapter(test.this, friendList);
                            lv_friend.setAdapter(friendAdapter);
                            friendAdapter.notifyDataSetChanged();
                            //好友列表若仍挂在上一个对话框中，先移除
                            if(lv_friend!=null&&lv_friend.getParent()!=null){
                                // A View can have only one parent, and setView on the new builder
                                // would fail if lv_friend were still inside the old dialog; the
                                // selection from that dialog is reset along with it.
                                if(((ViewGroup)lv_friend.getParent()).getChildCount()>0){
                                    ((ViewGroup)lv_friend.getParent()).removeView(lv_friend);
                                    mWayPoints.clear();
                                    selectFs.clear();
                                }
                            }
                            builder=new AlertDialog.Builder(test.this);
                            builder.setView(lv_friend);
                            builder.setTitle("选择朋友(限3位)");
                            builder.setPositiveButton("开始导航",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int Which) {
                                            // Accepts one or two selected friends; zero, or three
                                            // and more, shows the count in a toast and empties
                                            // selectFs.
                                            if(selectFs.size()<3&&selectFs.size()>0){
                                                for(int i=0;i<selectFs.size();i++){
                                                    Friends f=selectFs.get(i);
                                                    // Passes each friend's wd as the first argument and
                                                    // jd as the second; each call shows two toasts.
                                                    addViaPoint(Double.valueOf(f.getWd()),
                                                            Double.valueOf(f.getJd()));
                                                }

                                                // startGPSNavi clears and refills mEndPoints, so
                                                // this added point is replaced before routing.
                                                mEndPoints.add(mNaviEnd);
                                                startGPSNavi();
                                                // Resets the checkbox flag for indices 0 to
                                                // friendList.size() - 1 in FriendAdapter's selection
                                                // map so the next dialog starts unchecked.
                                                for(int j=0;j<friendList.size();j++){
                                                    FriendAdapter.getIsSelected().put(j, false);
                                                }
                                                mWayPoints.clear();
                                                selectFs.clear();
                                                friendAdapter.notifyDataSetChanged();
                                                ((ViewGroup)lv_friend.getParent()).removeView(lv_friend);
                                                // This dialog is the onClick parameter, which
                                                // shadows the field of the same name.
                                                dialog.cancel();
                                                mWayPoints.clear();
                                                selectFs.clear();
                                            }else{
                                                Toast.makeText(getApplicationContext(),"所接朋友人数："+selectFs.size()+"不符合条件", Toast.LENGTH_LONG).show();
                                                selectFs.clear();
                                            }
                                        }
                                    });
                            //取消选择
                            builder.setNegativeButton(R.string.exit_dialog_btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        // Cancelling empties selectFs but leaves the FriendAdapter
                                        // checkbox flags as they are.
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ((ViewGroup)lv_friend.getParent()).removeView(lv_friend);
                                            if(selectFs!=null){
                                                selectFs.clear();
                                            }
                                        }
                                    });
                            dialog=builder.create();
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    // Reply to the jpy button; unlike case 2 it clears gsmcs and friendList, and a
                    // tapped row goes on to request nearby friends.
                    case 1:
                        String jsonStr = (String) msg.obj;
                        if(gsmcs!=null)
                            gsmcs.clear();
                        try {
                            json=new JSONObject(jsonStr);
                            arryList=json.getJSONArray("list");
                            // An empty list shows a toast and returns from handleMessage, so
                            // super.handleMessage is skipped for this message.
                            if(arryList.length()<1){
                                Toast.makeText(test.this, "亲，您还没有预订任何酒楼（或饭店）请先预订饭店", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Runs only for a non-empty list, so friendList is kept when no venues
                            // come back.
                            if(friendList!=null){
                                friendList.clear();
                            }
                            //解析返回的地点列表
                            for (int i = 0; i < arryList.length(); i++) {
                                gsmc1= new Gsmc();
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
                            if(gsmcs==null){
                                pop.dismiss();
                            }else{
                                // The popup toggles. If one is showing, this message dismisses
                                // it and clears the field, and the next message shows a fresh one.
                                if(pop==null||!pop.isShowing()){
                                    // The list view, adapter and click listener are built once;
                                    // later replies reuse them because the adapter wraps the same
                                    // gsmcs object that was just refilled.
                                    if(gsmcadapter==null){
                                        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE); //获取一个布局
                                        lv_gsmc = (ListView) inflater.inflate(R.layout.alert_dialog_gsmc, null);//获取一个item布局文件的滑动ListView对象
                                        gsmcadapter=new GsmcAdapter(test.this,gsmcs);
                                        lv_gsmc.setFocusable(true);
                                        lv_gsmc.setItemsCanFocus(true);
                                        lv_gsmc.setAdapter(gsmcadapter);
                                        lv_gsmc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                                // Makes the tapped venue the route end, then asks
                                                // for friends near it by token and venue name; the
                                                // reply comes back as case 33.
                                                gsname=gsmcs.get(position).getGsmc();
                                                my_end_address=gsmcs.get(position).getAddress();
                                                gsjd=gsmcs.get(position).getJd();
                                                gswd=gsmcs.get(position).getWd();
                                                mNaviEnd=new NaviLatLng(gswd,gsjd);
                                                //查询附近的朋友
                                                JSONObject json=new JSONObject();
                                                try {
                                                    json.put("token", token);
                                                    json.put("gsmc", gsname);
                                                    PublicForServiceThread serviceThread = new PublicForServiceThread(url, mHandler, 33, "GetNearFriend", json);
                                                    serviceThread.start();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // dismiss leaves pop non-null but not showing, so
                                                // the next case 1 reply opens a new popup instead of
                                                // toggling it closed.
                                                pop.dismiss();
                                            }
                                        });
                                    }
                                    // A new popup wraps the reused list view; setting a background
                                    // drawable while outside touch is enabled lets a touch outside
                                    // the popup close it.
                                    pop = new PopupWindow(lv_gsmc, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    pop.setBackgroundDrawable(new BitmapDrawable());
                                    pop.setOutsideTouchable(true);
                                    pop.setFocusable(true);
                                    pop.update();
                                    // Anchored under the search view with no offset.
                                    pop.showAsDropDown(sv_search, 0, 0);
                                }else{
                                    pop.dismiss();
                                    pop=null;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    // Reply to the qcf button. It uses its own list view, layout and adapter, but
                    // shares pop, so a case 1 popup still showing is closed by this reply instead
                    // of a new one opening.
                    case 2:
                        String jsonStr1gsmc = (String) msg.obj;
                        try {
                            JSONObject jsons=new JSONObject(jsonStr1gsmc);
                            arryList=jsons.getJSONArray("list");
                            if(arryList.length()<1){
                                Toast.makeText(test.this, "亲，您还没有预订任何酒楼（或饭店）请先预订饭店", Toast.LENGTH_LONG).show();
                                return;
                            }
                            for(int i=0;i<arryList.length();i++){
                                gsmc1=new Gsmc();
                                String gsmc=Tools.decode(arryList.getJSONObject(i).getString("gsmc"));
                                String gsdz=Tools.decode(arryList.getJSONObject(i).getString("gsdz"));
                                double jd=arryList.getJSONObject(i).getDouble("jd");
                                double wd=arryList.getJSONObject(i).getDouble("wd");
                                Log.i("chen", gsmc);
                                gsmc1.setGsmc(gsmc);
                                gsmc1.setAddress(gsdz);
                                gsmc1.setJd(jd);
                                gsmc1.setWd(wd);
                                gsmcs.add(gsmc1);
                            }
                            if(gsmcs==null){
                                Toast.makeText(test.this, "您没有预定餐厅请先预订餐厅", Toast.LENGTH_LONG).show();
                            }else{
                                // A row tap here dismisses pop without nulling it, so the next
                                // reply shows a new popup.
                                if(pop==null||!pop.isShowing()){
                                    if(gsmc1adapter==null){
                                        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE); //获取一个布局
                                        listView = (ListView) inflater.inflate(R.layout.gsmc, null);//获取一个item布局文件的滑动ListView对象
                                        gsmc1adapter=new Gsmc1Adapter(test.this,gsmcs);
                                        listView.setFocusable(true);
                                        listView.setItemsCanFocus(true);
                                        listView.setAdapter(gsmc1adapter);
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                gsmcs.get(position).getGsmc();
                                                my_end_address=gsmcs.get(position).getAddress();
                                                Log.i("chen", "选择的地点"+my_end_address);
                                                gsjd=gsmcs.get(position).getJd();
                                                gswd=gsmcs.get(position).getWd();
                                                mNaviEnd=new NaviLatLng(gswd,gsjd);
                                                pop.dismiss();
                                            }
                                        });
                                    }
                                    pop = new PopupWindow(listView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    pop.setBackgroundDrawable(new BitmapDrawable());
                                    pop.setOutsideTouchable(true);
                                    pop.setFocusable(true);
                                    pop.update();
                                    pop.showAsDropDown(sv_search, 0, 0);
                                }else{
                                    pop.dismiss();
                                    pop=null;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Puts both icons back to their first images, then closes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jpy.setBackgroundResource(R.drawable.jpy_btn1);
                qcf.setBackgroundResource(R.drawable.qcf_btn1);
                finish();
            }
        });
        // Toggles the tapped row's checkbox and mirrors its state into the FriendAdapter selection
        // map and into selectFs. For example, tapping row 1 twice first adds friendList[1] and
        // then removes it again.
        lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row view carries its ViewHolderFriend as a tag, set by the adapter.
                ViewHolderFriend holder = (ViewHolderFriend)view.getTag();
                holder.f_ischeck_cb.toggle();
                FriendAdapter.getIsSelected().put(position, holder.f_ischeck_cb.isChecked());
                // The contains check keeps a friend from being added twice when its flag is
                // already true.
                if(holder.f_ischeck_cb.isChecked()&&!selectFs.contains(friendList.get(position))){
                    selectFs.add(friendList.get(position));
                }else{
                    if(selectFs.contains(friendList.get(position))){
                        selectFs.remove(friendList.get(position));
                    }
                }
                friendAdapter.notifyDataSetChanged();
            }
        });
        // Opens a small menu popup with two entries; each one passes token and url to another
        // screen and closes this one.
        Bt_wz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v==Bt_wz){
                    LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE); //获取一个布局
                    View view = inflater.inflate(R.layout.menu, null);//获取菜单布局所对应的View
                    TextView my = (TextView) view.findViewById(R.id.tv_myloc);
                    TextView hy = (TextView) view.findViewById(R.id.tv_hyloc);
                    PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    pop.setOutsideTouchable(true);
                    pop.setFocusable(true);
                    pop.update();
                    my.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("token", token);
                            intent.putExtra("url", url);
                            intent.setClass(test.this, CurrentPositionActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    hy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("token", token);
                            intent.putExtra("url", url);
                            intent.setClass(test.this, FriendsPositionToShareActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    // Places the popup's top-left one button height above the button's top edge;
                    // for example, a button at screen y 1500 and 100 tall puts it at y 1400.
                    pop.showAtLocation(Bt_wz, Gravity.NO_GRAVITY, location[0],location[1] - Bt_wz.getHeight());
                }
            }
        });
        // Opens the tracks screen with only the token; this activity stays open underneath.
        bt_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //个人轨记
                Intent intent= new Intent();
                Log.i("chen", "token::"+token);
                intent.putExtra("token", token);
                intent.setClass(test.this, MyTracksActivity.class);
                startActivity(intent);
            }
        });
        /**
         * 根据传入的Longitude和Latitude设置终点坐标
         */
        Intent intent = getIntent();
        // The token arrives under the "cookies" extra.
        url = intent.getStringExtra("url");
        token=intent.getStringExtra("cookies");
        // When Company is present, Longitude and Latitude must both be numeric strings, or
        // Double.valueOf throws and onCreate fails.
        if(intent.getStringExtra("Company")!=null){
            gsjd=Double.valueOf(intent.getStringExtra("Longitude")) ;
            gswd=Double.valueOf(intent.getStringExtra("Latitude"));
            Log.i("chen", "Company"+intent.getStringExtra("Company")+"纬度"+gswd+"经度"+gsjd);
        }
        // Null when the Company extra is absent.
        my_end_address=intent.getStringExtra("Company");
        // Without Company extras both values keep their 0.0 defaults, so the end point is (0.0,
        // 0.0) until a venue is tapped.
        mNaviEnd=new NaviLatLng(gswd, gsjd);
        //吃饭
        qcf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the first image pair, then requests GetCtwz tagged 2 so the reply goes to
                // handler case 2.
                jpy.setBackgroundResource(R.drawable.jpy_btn1);
                qcf.setBackgroundResource(R.drawable.qcf_btn1);
                //在线程中查询，构造JSONObject对象
                JSONObject json = new JSONObject();
                try {
                    json.put("token", token);
                    Log.i("chen", "去吃饭"+url);
                    PublicForServiceThread serviceThread = new PublicForServiceThread(url, mHandler, 2,"GetCtwz", json);
                    serviceThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //酒吧
        jpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the second image pair and sends the same GetCtwz request, tagged 1; only
                // the tag decides which handler branch runs.
                jpy.setBackgroundResource(R.drawable.jpy_btn2);
                qcf.setBackgroundResource(R.drawable.qcf_btn2);
                //在线程中酒吧查询，构造JSONObject对象
                JSONObject json = new JSONObject();
                try {
                    json.put("token", token);
                    PublicForServiceThread serviceThread = new PublicForServiceThread(url, mHandler, 1,"GetCtwz", json);
                    serviceThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        /**
         * 在上传足迹的同时，开启导航
         */
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在线程中上传足迹，构造JSONObject对象
                JSONObject json = new JSONObject();
                try {
                    json.put("token", token);
                    json.put("qd", my_start_address);
                    json.put("zd", my_end_address);
                    // No handler and tag 0 are given, so no handler case processes this request's
                    // reply.
                    PublicForServiceThread serviceThread = new PublicForServiceThread(url, null, 0,"UploadFootPrint", json);
                    serviceThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startGPSNavi();
            }
        });
    }
    /**
     * Stores the given pair as the current via point, first argument first in both NaviLatLng and
     * LatLng; onCreate's positive button passes (wd, jd), the same order mNaviEnd uses.
     */
    private void addViaPoint(double lon,double lat){
        mNavisWay=new NaviLatLng(lon, lat);
        la=new LatLng(lon, lat);
        Toast.makeText(this, "已添加途经点", Toast.LENGTH_SHORT).show();
        Toast.makeText(this, "途经点限制三个", Toast.LENGTH_SHORT).show();
    }

    /**
     * Finds the commit button and map view, starts the map and voice module and registers with the
     * navigator; it must run before anything touches mAMap or mAMapNavi.
     */
    private void init(Bundle savedInstanceState) {
        commit = (Button) findViewById(R.id.btn_navigate);
        mapView = (MapView) findViewById(R.id.simple_route_map);
        /**
         * 初始化地图
         */
        mapView.onCreate(savedInstanceState);
        mAMap = mapView.getMap();
        TTSController ttsManager = TTSController.getInstance(this);// 初始化语音模块
        ttsManager.init();
        setmap();
        AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
        // 导航初始化
        mAMapNavi = AMapNavi.getInstance(this);
        mAMapNavi.setAMapNaviListener(this);
        // The overlay is tied to mAMap; onCalculateRouteSuccess fills it.
        mRouteOverLay = new RouteOverLay(mAMap, null);
    }

    /**
     * 设置地图
     */
    private void setmap() {
        // The location marker uses the default marker icon, a black stroke 1.0 wide and a blue
        // fill with alpha 100 out of 255.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .defaultMarker());
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        mAMap.setMyLocationEnabled(true);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    /*****
     * 使用固定的起点、终点和途经点算路并开始导航
     */
    private void startGPSNavi() {
        // 设置起点、终点和途经点
        mNaviStart=new NaviLatLng(24.457151, 118.131866);
        mNaviEnd=new NaviLatLng(24.539628, 118.13324);
        mNavisWay=new NaviLatLng(24.494647,118.184052);
        // 初始化线路
        mStartPoints.clear();mEndPoints.clear();mWayPoints.clear();
        mStartPoints.add(mNaviStart);
        mEndPoints.add(mNaviEnd);
        mWayPoints.add(mNavisWay);
        // 计算路线
        boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints,
                mEndPoints,mWayPoints,AMapNavi.EmulatorNaviMode);

        // The lists are cleared above, so get(0) is the end point just added.
        if (isSuccess && mEndPoints.get(0).getLatitude()!=0) {
            // 显示路线
            Intent NaivIntent = new Intent();
            // Naiv is started with no extras; whatever it shows comes from its own code.
            NaivIntent.setClass(this, Naiv.class);
            startActivity(NaivIntent);
        } else {
            Toast.makeText(this, "算路失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adapter for the jpy venue popup. It shows each Gsmc's name and address and reads the list it
     * was given on every call, so refills of gsmcs show once the list view redraws.
     */
    public class GsmcAdapter extends BaseAdapter{
        private List<Gsmc> gsmc_list;
        private Context context=null;
        //装载LayoutInflater布局
        private LayoutInflater inflater=null;
        public GsmcAdapter(Context context, List<Gsmc> gsmc_list) {
            this.context=context;
            this.gsmc_list = gsmc_list;
            inflater=LayoutInflater.from(context);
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
        public View getView(int position, View convertView,ViewGroup parent) {
            ViewHolderGsmc holdergsmc = null;
            // Recycled rows keep their ViewHolderGsmc in the tag, which skips repeated
            // findViewById calls; new rows are inflated and tagged.
            if(convertView == null){
                holdergsmc=new ViewHolderGsmc();
                convertView=inflater.inflate(R.layout.gsmc_list_item, null);
                holdergsmc.gsmc=(TextView)convertView.findViewById(R.id.gsname);
                holdergsmc.address=(TextView)convertView.findViewById(R.id.gsdz);
                convertView.setTag(holdergsmc);
            }else{
                holdergsmc=(ViewHolderGsmc)convertView.getTag();
            }
            holdergsmc.gsmc.setText(gsmc_list.get(position).getGsmc());
            holdergsmc.address.setText(gsmc_list.get(position).getAddress());
            return convertView;
        }

    }
    /**
     * Adapter for the qcf venue popup, with the same row layout and binding as GsmcAdapter and the
     * same shared gsmcs list.
     */
    public class Gsmc1Adapter extends BaseAdapter{
        private List<Gsmc> gsmc_list;
        private Context context=null;
        //装载LayoutInflater布局
        private LayoutInflater inflater=null;
        public Gsmc1Adapter(Context context, List<Gsmc> gsmc_list) {
            this.context=context;
            this.gsmc_list = gsmc_list;
            inflater=LayoutInflater.from(context);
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
        public View getView(int position, View convertView,ViewGroup parent) {
            ViewHolderGsmc holdergsmc = null;
            // Same recycling as GsmcAdapter: a new row is inflated and tagged with its holder, and
            // a reused row gives its holder back.
            if(convertView == null){
                holdergsmc=new ViewHolderGsmc();
                convertView=inflater.inflate(R.layout.gsmc_list_item, null);
                holdergsmc.gsmc=(TextView)convertView.findViewById(R.id.gsname);
                holdergsmc.address=(TextView)convertView.findViewById(R.id.gsdz);
                convertView.setTag(holdergsmc);
            }else{
                holdergsmc=(ViewHolderGsmc)convertView.getTag();
            }
            holdergsmc.gsmc.setText(gsmc_list.get(position).getGsmc());
            holdergsmc.address.setText(gsmc_list.get(position).getAddress());
            return convertView;
        }

    }
}

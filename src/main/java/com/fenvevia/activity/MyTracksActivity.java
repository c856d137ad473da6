/*
 * Lists the user's recorded trips fetched from a fixed server address and returns to the
 * route-planning screen when back is pressed. onCreate reads the token from the intent, installs a
 * main-thread Handler and looks up the views in init. UpdataMyZi then sends the token on a
 * background thread through Tools.upDataForSer with code 35. On that code the handler clears
 * myzjs, refills it from the reply's "list" array with rq, qd and zd values, and binds a new
 * ZjAdapter.
 */
package com.fenvevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevia.entity.Myzj;
import com.fenvevia.inter.ViewHolderMyZj;
import com.fenvevia.location.RoutePlanActivity;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTracksActivity extends Activity {
    private Handler mHandler=null;
    /**
     * A fixed endpoint, not read from the intent, used both for the request and as the "url" extra
     * passed on by the back button.
     */
    private String url="http://203.0.113.50:8008/catering/qita.php";
    private String token=null;
    private List<Myzj>  myzjs=new ArrayList<Myzj>();
    /**
     * A scratch variable reassigned with a new Myzj on every loop pass, so each list entry is a
     * distinct object.
     */
    private Myzj myzj1=null;
    private ZjAdapter zjAdapter=null;
    private ListView myzj;
    private Button bt_back=null;
    @SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.windowNoTitle(this);
        setContentView(R.layout.my_listview);
        Intent intent=getIntent();
        token=intent.getStringExtra("token");
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String result=null;
                switch (msg.what) {
                // server reply to the "GetFootPrint" request sent by UpdataMyZi
                case 35:
                    result=(String) msg.obj;
                    // myzjs is set at declaration and never reassigned in this class, so the check
                    // always passes. Clearing makes a repeated reply replace the list rather than
                    // append to it.
                    if (myzjs !=null) {
                        myzjs.clear();
                    }
                    JSONArray arryList=null;
                    try {
                        // A missing "list", or an entry missing rq, qd or zd, throws
                        // JSONException. The list then keeps only what was parsed so far, and no
                        // new adapter is set, so the ListView keeps its previous adapter (none on
                        // first load).
                        arryList=new JSONObject(result).getJSONArray("list");
                        
                        for (int i = 0; i < arryList.length(); i++) {
                            myzj1=new Myzj();
                            myzj1.setRq(arryList.getJSONObject(i).getString("rq"));
                            myzj1.setQd(arryList.getJSONObject(i).getString("qd"));
                            myzj1.setZd(arryList.getJSONObject(i).getString("zd"));
                            myzjs.add(myzj1);
                        }
                        zjAdapter=new ZjAdapter(MyTracksActivity.this, myzjs);
                        myzj.setAdapter(zjAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            };
        };
        // init must run before the listener below is attached, because bt_back is null until it
        // does. mHandler is already assigned before UpdataMyZi hands it to the worker thread.
        init();
        UpdataMyZi(token);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back explicitly starts RoutePlanActivity with the token under "cookies" and the
                // fixed url, then finishes this screen.
                Intent intent=new Intent(MyTracksActivity.this, RoutePlanActivity.class);
                intent.putExtra("cookies", token);
                intent.putExtra("url", url);
                startActivity(intent);
                finish();
            }
        });

    }
    private void init() {
        myzj=(ListView) findViewById(R.id.mylist);
        bt_back=(Button) findViewById(R.id.bt_zj_back);
    }
    /**
     * Returns at once; the reply reaches the handler later as message code 35 on the main thread.
     */
    private void UpdataMyZi(String token) {
        JSONObject conJsonObj =new JSONObject();
        try {
            conJsonObj.put("token", token);
            new Thread(new Runnable(){
                @Override
                public void run() {
                 
                    Tools.upDataForSer(url, "GetFootPrint", conJsonObj,mHandler,35);
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inner adapter that shows the rq, qd and zd of each Myzj. It holds the list passed in by
     * reference.
     */
    public class ZjAdapter extends BaseAdapter{
        private Context context=null;
        private LayoutInflater inflater=null;
        private List<Myzj> zjs;
        public ZjAdapter(Context context,List<Myzj> zjs){
            this.context=context;
            this.zjs=zjs;
            inflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return zjs.size();
        }
        @Override
        public Object getItem(int position) {
            return zjs.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderMyZj holderMyZj=null;
            // Inflates the row and caches its three TextViews in a ViewHolderMyZj tag only when
            // nothing is recycled. Recycled views reuse their tag, and all three texts are
            // overwritten for the new position.
            if (convertView==null) {
                holderMyZj=new ViewHolderMyZj();
                convertView=inflater.inflate(R.layout.my_listview_item, null);
                holderMyZj.rq=(TextView) convertView.findViewById(R.id.tv_riqi);
                holderMyZj.qd=(TextView) convertView.findViewById(R.id.tv_qd);
                holderMyZj.zd=(TextView)convertView.findViewById(R.id.tv_zd);
                convertView.setTag(holderMyZj);
            }else {
                holderMyZj=(ViewHolderMyZj) convertView.getTag();
            }
            holderMyZj.rq.setText(zjs.get(position).getRq());
            holderMyZj.qd.setText(zjs.get(position).getQd());
            holderMyZj.zd.setText(zjs.get(position).getZd());
            return convertView;
        }
    }
}

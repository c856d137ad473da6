/*
 * Shows a list of friends built from a server reply and opens a route-planning screen for
 * whichever one is tapped. onCreate reads token and url from the launching intent and installs a
 * main-thread Handler, then calls UpdataFriend. UpdataFriend sends the token on a background
 * thread through Tools.upDataForSer with message code 34. On that code the handler parses the
 * reply's "list" array into Friends entries in the shared friends list, wraps that list in the
 * inner Frendlistadapt and wires the item clicks. The handler must exist before UpdataFriend runs
 * because the worker thread is handed mHandler.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevia.entity.Friends;
import com.fenvevia.inter.ViewHolderRecentlyFriend;
import com.fenvevia.location.RoutePlanActivity;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPositionToShareActivity extends Activity {
    /**
     * Filled only by the handler; the adapter and the click listener both read this same list, so
     * a tapped position indexes straight into it.
     */
    private List<Friends> friends=new ArrayList<Friends>();
    private ListView lv_hy=null;
    /**
     * Both come from the launching intent and are passed on unchanged to RoutePlanActivity when a
     * row is tapped, the token under the key "cookies".
     */
    private String url=null;
    private String token=null;
    private Handler mHandler=null;
    private Button rp_back_btn=null;
    private Frendlistadapt frendlistadapt=null;
    @SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.windowNoTitle(this);
        setContentView(R.layout.hy_list);
        lv_hy=(ListView) findViewById(R.id.lv_contact1);
        rp_back_btn=(Button) findViewById(R.id.rp_back_btn);
        Intent intent=getIntent();
        token=intent.getStringExtra("token");
        url=intent.getStringExtra("url");
        // Created on the main thread, so handleMessage runs there and may touch the ListView even
        // though the request completes on a worker thread.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String Rulst=null;
                switch (msg.what) {
                // server reply to the "GetWzfx" request sent by UpdataFriend
                case 34:
                    Rulst=(String) msg.obj;
                    try {
                        // A reply without "list", or an entry missing any of the five keys, throws
                        // JSONException. Entries added before that point stay in friends, but the
                        // adapter is never set, so nothing is shown.
                        JSONArray arrlist=new JSONObject(Rulst).getJSONArray("list");
                        for (int i = 0; i < arrlist.length(); i++) {
                            Friends friend =new Friends();
                            String name=arrlist.getJSONObject(i).getString("xm");
                            String dz=arrlist.getJSONObject(i).getString("yqdd");
                            String jd=arrlist.getJSONObject(i).getString("jd");
                            String wd=arrlist.getJSONObject(i).getString("wd");
                            String sj=arrlist.getJSONObject(i).getString("yqsj");
                            friend.setName(name);
                            friend.setDz(dz);
                            friend.setSj(sj);
                            friend.setJd(jd);
                            friend.setWd(wd);
                            friends.add(friend);
                        }
                        // Each reply with code 34 appends to friends rather than replacing it, and
                        // a fresh adapter is built around that same list.
                        frendlistadapt=new Frendlistadapt(FriendsPositionToShareActivity.this, friends);
                        lv_hy.setAdapter(frendlistadapt);
                        lv_hy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                                Intent intent =new Intent();
                                intent.putExtra("cookies", token);
                                intent.putExtra("url", url);
                                // Mapping for the route screen: jd is sent as Longitude, wd as
                                // Latitude and dz as Company, all read from the entry at the
                                // tapped position.
                                intent.putExtra("Longitude",friends.get(position).getJd());
                                intent.putExtra("Latitude",friends.get(position).getWd());
                                intent.putExtra("Company",friends.get(position).getDz());
                                intent.setClass(FriendsPositionToShareActivity.this, RoutePlanActivity.class);
                                startActivity(intent);
                            }
                        });
                        
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            };
        };
        
        // Runs only after mHandler is assigned; reversing the order would hand a null handler to
        // the worker thread.
        UpdataFriend(token);
        
        rp_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               finish();
            }
        });
    }
    /**
     * Returns immediately, and the result arrives later through mHandler with code 34. The request
     * goes to the url field rather than to a parameter, so url must already be read from the
     * intent.
     */
    private void UpdataFriend(String token) {
        JSONObject conJsonObj =new JSONObject();
        try {
            conJsonObj.put("token", token);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Tools.upDataForSer(url, "GetWzfx", conJsonObj,mHandler,34);
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Non-static inner adapter that shows only the name and sj of each entry. It keeps a reference
     * to the list it is given rather than a copy of it.
     */
    public class Frendlistadapt extends BaseAdapter{
        private Context context=null;
        private LayoutInflater inflater=null;
        List<Friends> persons;
        public Frendlistadapt(Context context,List<Friends> persons){
            this.context=context;
            this.persons=persons;
            inflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return persons.size();
        }
        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderRecentlyFriend contactHolder=null;
            // Inflates the row and caches its two TextViews in a ViewHolderRecentlyFriend tag only
            // when no recycled view is supplied. Otherwise it reuses that tag, so every row from
            // this adapter carries one.
            if (convertView==null) {
                contactHolder=new ViewHolderRecentlyFriend();
                convertView=inflater.inflate(R.layout.hy_list_item,null);
                contactHolder.xm=(TextView) convertView.findViewById(R.id.tv_f_name1);
                contactHolder.sj=(TextView) convertView.findViewById(R.id.tv_sj1);
                convertView.setTag(contactHolder);
            }else {
               contactHolder=(ViewHolderRecentlyFriend) convertView.getTag();
            }
            contactHolder.xm.setText(persons.get(position).getName());
            contactHolder.sj.setText(persons.get(position).getSj());
            return convertView;
        }
    }
}

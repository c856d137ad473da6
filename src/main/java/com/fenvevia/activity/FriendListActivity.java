/*
 * Loads the user's invite-friend list from the server, shows it with checkboxes, filters it by
 * name through a search box, and posts the chosen friends' phone numbers with the caller's
 * position and address. onCreate reads token, url, coordinates and address from the intent, wires
 * up the views and calls UpdataFriend. UpdataFriend's background thread hands the server reply to
 * mHandler with code 36. The handler parses the reply into friends and installs the adapter and
 * the item-click logic. Taps toggle a row's checkbox and add or remove that row's Friends in
 * selectfriends, which commit sends through updata on another thread.
 */
package com.fenvevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevia.entity.Friends;
import com.fenvevia.inter.ViewHolderRecentlyFriend;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FriendListActivity extends Activity {
	private Handler mHandler = null;
	private ListView lv_friend = null;
	private String token = "";
	private String address = null;
	/**
	 * friends holds the full server list and is only appended to; searchfriends holds copies that
	 * match the current query and is rebuilt on each keystroke.
	 */
	private List<Friends> friends = new ArrayList<Friends>();
	private List<Friends> searchfriends = new ArrayList<Friends>();
	private Frendlistadapt adapt = null;
	private Button commit = null;
	private TextView tv_addresslist = null;
	private Button bt_return = null;
	private SearchView search = null;
	private String url;
	private String dqjd;
	private String dqwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.windowNoTitle(this);
		setContentView(R.layout.send_location);
		lv_friend = (ListView) findViewById(R.id.lv_contactw);
		bt_return = (Button) findViewById(R.id.rp_back_btn);
		tv_addresslist = (TextView) findViewById(R.id.tv_address_list);
		commit = (Button) findViewById(R.id.commit_btn);
		search = (SearchView) findViewById(R.id.search_view1);
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		url = intent.getStringExtra("url");
		dqjd = intent.getStringExtra("jd");
		dqwd = intent.getStringExtra("wd");
		address = intent.getStringExtra("yqdz");
		Log.i("appdebug", "jd1" + dqjd + "wd1" + dqwd + url);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 36 is the code that UpdataFriend passes to Tools.upDataForSer; msg.obj is cast
				// to String, so the reply must arrive as raw JSON text.
				case 36:
					String reult = (String) msg.obj;
					JSONObject obj;
					try {
						obj = new JSONObject(reult);

						// getString throws if an entry lacks any of xm, dqwz, dqjd, dqwd, yqsj or
						// sjh. The catch below then drops the rest of the list, and the adapter is
						// never set up.
						JSONArray arrlist = obj.getJSONArray("list");
						for (int i = 0; i < arrlist.length(); i++) {
							Friends friend = new Friends();
							String name = arrlist.getJSONObject(i).getString(
									"xm");
							String dz = arrlist.getJSONObject(i).getString(
									"dqwz");
							String jd = arrlist.getJSONObject(i).getString(
									"dqjd");
							String wd = arrlist.getJSONObject(i).getString(
									"dqwd");
							String sj = arrlist.getJSONObject(i).getString(
									"yqsj");
							String sjh = arrlist.getJSONObject(i).getString(
									"sjh");
							friend.setName(name);
							friend.setDz(dz);
							friend.setSj(sj);
							friend.setJd(jd);
							friend.setWd(wd);
							friend.setSjh(sjh);
							friends.add(friend);
						}
						adapt = new Frendlistadapt(
								FriendListActivity.this, friends);
						lv_friend.setAdapter(adapt);
						lv_friend
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The row's holder comes from the view tag set in getView,
										// so the tapped row's checkbox is toggled directly and its
										// new state is copied into the static isSelected map under
										// that position.
										ViewHolderRecentlyFriend hodler = (ViewHolderRecentlyFriend) view
												.getTag();
										hodler.isCheckBox.toggle();
										Frendlistadapt.isSelected
												.put(position,
														hodler.isCheckBox
																.isChecked());
										if (hodler.isCheckBox.isChecked()) {
											Log.i("appdebug", adapt.persons.get(position)
													.getName());
											// position indexes adapt.persons, which is the
											// filtered list after a search, so for search results
											// selectfriends receives the copy shown in that row
											// rather than the entry in friends.
											selectfriends.add(adapt.persons
													.get(position));
										} else {
											// ArrayList.remove takes out the first element that
											// equals the tapped row's Friends; the contains check
											// guards it.
											if (selectfriends.contains(adapt.persons
													.get(position))) {
												selectfriends.remove(adapt.persons
														.get(position));
											}
										}
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		tv_addresslist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("jd", dqjd);
				intent.putExtra("wd", dqwd);
				intent.putExtra("yqdz", address);
				intent.setClass(FriendListActivity.this,
						Address_listactivity.class);
				startActivity(intent);

			}
		});
		bt_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {

				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change builds a new adapter over searchfriends, and its constructor resets
				// the shared isSelected map to all false, while selectfriends keeps earlier picks.
				if (searchfriends != null) {
					searchfriends.clear();
				}
				Friends f = null;
				for (int i = 0; i < friends.size(); i++) {
					// Case-sensitive substring test on the name, e.g. query "an" matches "Zhang"
					// but "AN" does not.
					if (friends.get(i).getName().contains(newText)) {
						f = new Friends();
						f.setName(friends.get(i).getName());
						f.setDz(friends.get(i).getDz());
						f.setJd(friends.get(i).getJd());
						f.setWd(friends.get(i).getWd());
						f.setSjh(friends.get(i).getSjh());
						f.setSj(friends.get(i).getSj());
						f.setIscheck(friends.get(i).isIscheck());
						searchfriends.add(f);
					}
				}
				adapt = new Frendlistadapt(FriendListActivity.this,
						searchfriends);
				adapt.notifyDataSetChanged();
				lv_friend.setAdapter(adapt);
				return true;
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected phone numbers are only logged here; the actual send is done by
				// updata below.
				for (int i = 0; i < selectfriends.size(); i++) {
					Log.i("appdebug", selectfriends.get(i).getSjh());
				}
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG)
						.show();
				finish();
				// The token goes through Tools.encode before sending, as it does in UpdataFriend.
				updata(selectfriends, Tools.encode(token), dqjd, dqwd, address);

			}
		});
		UpdataFriend(token);
	}

	private void UpdataFriend(String token) {
		// The request runs on a new thread; mHandler was created on the UI thread, so the reply
		// and the view updates it triggers happen there as message 36.
		final JSONObject conJsonObj = new JSONObject();
		try {
			conJsonObj.put("token", Tools.encode(token));
			new Thread(new Runnable() {
				@Override
				public void run() {
					Tools.upDataForSer(url, "GetInviteFriend",
							conJsonObj, mHandler, 36);
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static class Frendlistadapt extends BaseAdapter {
		/**
		 * Being static, isSelected is shared by every Frendlistadapt instance and replaced by a
		 * fresh map whenever one is constructed; its keys are row positions of the newest adapter.
		 */
		public static HashMap<Integer, Boolean> isSelected;
		private Context context = null;
		private LayoutInflater inflater = null;
		List<Friends> persons;

		@SuppressLint("UseSparseArrays")
		public Frendlistadapt(Context context, List<Friends> persons) {
			this.context = context;
			this.persons = persons;
			inflater = LayoutInflater.from(context);
			isSelected = new HashMap<Integer, Boolean>();
			init();
		}

		@Override
		public int getCount() {
			return persons.size();
		}

		public void init() {
			// Seeds one false entry per position so that unboxing getIsSelected().get(position) in
			// getView finds a key for every row in persons.
			for (int i = 0; i < persons.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderRecentlyFriend contactHolder;
			// A row is inflated only when there is no recycled view; a recycled row reuses its
			// holder from the tag, and every field is rebound for the new position.
			if (convertView == null) {
				contactHolder = new ViewHolderRecentlyFriend();

				convertView = inflater.inflate(
						R.layout.invite_history_list_item, null);
				contactHolder.xm = (TextView) convertView
						.findViewById(R.id.tv_f_name);
				contactHolder.dz = (TextView) convertView
						.findViewById(R.id.tv_wz);
				contactHolder.sj = (TextView) convertView
						.findViewById(R.id.tv_sj);
				contactHolder.isCheckBox = (CheckBox) convertView
						.findViewById(R.id.cb_f);
				convertView.setTag(contactHolder);
			} else {
				contactHolder = (ViewHolderRecentlyFriend) convertView.getTag();
				contactHolder.isCheckBox.getTag(position);
			}
			contactHolder.xm.setText(persons.get(position).getName());
			contactHolder.dz.setText(persons.get(position).getDz());
			contactHolder.sj.setText(persons.get(position).getSj());

			// The checkbox state comes from isSelected, not from the Friends object, so a recycled
			// row shows the state stored for its new position.
			contactHolder.isCheckBox.setChecked(getIsSelected().get(position));

			return convertView;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			Frendlistadapt.isSelected = isSelected;
		}
	};

	private List<Friends> selectfriends = new ArrayList<Friends>();

	private void updata(final List<Friends> persons, final String token,
			final String jd, final String wd, final String yqdd) {
		final JSONObject conJsonObj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// Only each friend's sjh goes into MobileList, e.g. two picks give an array of two
			// objects, each with a single sjh key.
			for (int i = 0; i < persons.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("sjh", persons.get(i).getSjh());
				array.put(object);
			}
			conJsonObj.put("token", token);
			conJsonObj.put("yqdd", yqdd);
			conJsonObj.put("jd", jd);
			conJsonObj.put("wd", wd);
			conJsonObj.put("MobileList", array);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// No handler and a code of 0 are passed, so the server's reply to InsertFxwz
					// is not delivered anywhere in this class.
					Tools.upDataForSer(url, "InsertFxwz", conJsonObj,
							null, 0);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

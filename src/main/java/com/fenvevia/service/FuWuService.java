/*
 * A background Service that polls the server every ten seconds for pending table service requests
 * and lists them in a floating overlay window. A timer thread fetches the list with the stored
 * token. Replies come back through mHandler as message 7 and refill five parallel lists that
 * MyAdapter renders; each entry is spoken aloud, and a rise in the count sets off an alert. A
 * row's button either reports the request as handled (message 8) or asks for order info (message
 * 32), and both replies end in a toast. onCreate must build the handler before getData starts
 * polling, because the timer's first run is immediate.
 */
package com.fenvevia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevia.inter.ViewHolderService;
import com.fenvevia.location.TTSController;
import com.fenvevia.thread.GetServiceData;
import com.fenvevia.thread.UpdateFWThread;
import com.fenvevia.util.TipHelper;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FuWuService extends Service {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private View mFloatView;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;
	ImageButton close = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Parallel lists: index i in each one describes the same request, so every add and remove must
	 * touch all of them together. getCount reads the size of idList.
	 */
	private List<String> fwlxlist = new ArrayList<String>();
	private List<String> idList = new ArrayList<String>();
	private List<String> timeList = new ArrayList<String>();
	private List<String> nrList = new ArrayList<String>();
	private List<String> zhList = new ArrayList<String>();
	private MyAdapter adapter = null;
	private TimerTask task = null;
	private Timer timer = null;
	private UpdateFWThread upServer = null;
	/**
	 * The request count from the previous poll. It is compared with the new count to tell whether
	 * a request has been added.
	 */
	private int num = 0;
	/**
	 * sdf1 parses the server's full timestamp. sdf2 keeps only the time of day, which is used for
	 * display and for elapsed-time checks.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and is only started.
		return null;
	}

	@SuppressLint({ "HandlerLeak", "ServiceCast" }) 
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("topcate", "onCreate() executed");

		preferences = this.getSharedPreferences("top_cate", MODE_PRIVATE);
		editor = preferences.edit();

		// Host and port come from preferences. The built-in defaults apply when the stored value
		// is empty or 0.
		ip = preferences.getString("ip", "");
		port = preferences.getInt("port", 0);

		if ("".equals(ip)) {
			ip = "203.0.113.10";
		}
		if (port == 0) {
			port = 8008;
		}
		//窗口管理器
		mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		//初始化服务器的URL地址
		Fuwu_Url = "http://" + ip + ":" + port + "/catering/qita.php";
		// Both endpoints share the same host and port. Changed stored values take effect only when
		// the service is created again.
		diancai_url = "http://" + ip + ":" + port + "/catering/diancai.php";
		//创建布局读取器（布局实例化工具）
		mLayoutInflater = LayoutInflater.from(this);
		// Text-to-speech is initialised once here and captured by the handler for announcements.
		TTSController ttsManager = TTSController.getInstance(this);
		ttsManager.init();
		Log.i("chen", "服务开始");
		//异步处理消息
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 7 carries the polled request list, 8 the reply to a handled update, and
				// 32 the reply to an order info request.
				switch (msg.what) {
				case 7:
					String data = (String) msg.obj;
					Log.i("chen", "data::" + data.toString());
					// All five lists are emptied first, so each poll replaces the data instead of
					// appending to it. A JSON error partway through leaves them partly filled.
					nrList.clear();
					zhList.clear();
					idList.clear();
					timeList.clear();
					fwlxlist.clear();
					try {
						JSONObject json = new JSONObject(data);
						int count = json.getInt("count");
						if (count > 0) {
							JSONArray arryList = json.getJSONArray("list");
							for (int i = 0; i < arryList.length(); i++) {
								String id = arryList.getJSONObject(i).getString("id");
								String zh = arryList.getJSONObject(i).getString("zh");
								String hjfwsj = arryList.getJSONObject(i).getString("hjfwsj");
								String fwnr = arryList.getJSONObject(i).getString("fwnr");
								String fwlx = arryList.getJSONObject(i).getString("fwlx");
								fwnr = Tools.decode(fwnr);
								// Every pending request is spoken on every poll, so an unhandled
								// request is announced again about every ten seconds.
								ttsManager.playText("你好！" + zh + "桌需要" + fwnr + "，请处理");
								// Reduces the server's yyyy-MM-dd HH:mm:ss timestamp to HH:mm:ss
								// for the row and for the elapsed-time check.
								hjfwsj = Tools.DateToString(Tools.StringToDate(hjfwsj, sdf1), sdf2);
								Log.i("chen", "服务类型" + fwlx);
								fwlxlist.add(fwlx);
								idList.add(id);
								zhList.add(zh);
								timeList.add(hjfwsj);
								nrList.add(fwnr);
							}
							// A count of 3 after a previous 2 sets off the full alert through
							// tipHelper. A count of 3 after 3, or after 5, only wakes the screen.
							// In both cases num takes the new count.
							if (count > num) {//需要将消息展示出来
								num = count;
								if (mFloatView != null) {
									mFloatView.setVisibility(View.GONE);
									mFloatView.setVisibility(View.VISIBLE);
								}
								tipHelper();
								Log.i("lan", "有新增东西！！！");
							} else {
								TipHelper.WakeScreen(getApplicationContext());
								TipHelper.KeyguardLock(getApplicationContext());
								if (mFloatView != null) {
									mFloatView.setVisibility(View.GONE);
									mFloatView.setVisibility(View.VISIBLE);
								}
								Log.i("lan", "没有新增东西");
								num = count;
							}
						} else {
							// With no pending requests, num resets so the next request counts as
							// new, and the overlay is hidden.
							num = 0;
							if (mFloatView != null) {
								mFloatView.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs on the main thread that created this handler, so it cannot run before
					// onCreate has returned and createView has set adapter.
					adapter.notifyDataSetChanged();
					break;
				case 32:
				case 8:
					String data2 = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(data2);
						String result = json.getString("result");
						// A result of "0" means success. Any other value is shown together with
						// the server's error text.
						if ("0".equals(result)) {
							Toast.makeText(getApplicationContext(), "处理成功", Toast.LENGTH_SHORT).show();
						} else {
							String error = json.getString("error");
							Toast.makeText(getApplicationContext(), "处理失败：" + error, Toast.LENGTH_LONG).show();
							Log.e("topcate", "处理失败：" + error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Polling starts before the window exists. Its first reply is queued to the handler and
		// handled only after onCreate finishes.
		getData();
		createView();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	private void createView() {
		// The overlay starts hidden and becomes visible only after a poll reports pending
		// requests.
		mFloatView = mLayoutInflater.inflate(  R.layout.window_dialog, null );
		mFloatView.setVisibility(View.GONE);
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// TYPE_PHONE places the window above other apps. FLAG_NOT_FOCUSABLE lets key input pass to
		// the window behind it.
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 指定高宽
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// On a 1080x1920 screen this gives width 4*(1080/4)=1080, height 960, x 1920/12=160 and y
		// 1920/5=384. Integer division rounds the width down to a multiple of 4, and x is taken
		// from the screen height.
		mLayoutParams.width = 4 * (screenWidth / 4);
		mLayoutParams.height = screenHeight / 2;
		mLayoutParams.x = screenHeight / 12;
		mLayoutParams.y = screenHeight / 5;

		// 窗口管理器，将浮动窗口添加到窗口管理器中
		mWindowManager.addView(mFloatView, mLayoutParams);
		ListView lv = (ListView) mFloatView.findViewById(R.id.lv);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		close = (ImageButton) mFloatView.findViewById(R.id.close);
		close.setOnClickListener(new CloseOnclickListen());

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("topcate", "onStartCommand() executed");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 服务销毁时隐藏并移除浮动窗口，停止轮询
	 */
	@Override
	public void onDestroy() {
		// Hides and removes the overlay, stops the polling timer, and writes an empty token to
		// preferences.
		mFloatView.setVisibility(View.GONE);
		mWindowManager.removeView(mFloatView);
		timer.cancel();
		editor.putString("mlftokeninfo", "");
		editor.commit();
		mLayoutParams = null;
		mLayoutInflater = null;
		mFloatView = null;
		mHandler = null;
		Log.i("topcate", "service is close");
		super.onDestroy();
	}

	// 点击关闭按钮
	private class CloseOnclickListen implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Hides the overlay and empties the id, zh, content and time lists, so the adapter
			// reports no rows until the next poll refills them.
			mFloatView.setVisibility(View.GONE);
			idList.clear();
			zhList.clear();
			nrList.clear();
			timeList.clear();
		}

	}

	/**
	 * Renders the service's parallel lists as rows with zh, content, time, a state label and a
	 * button. It reads and changes the outer service's fields directly.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context = null;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return idList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderService viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolderService();
				convertView = View.inflate(context, R.layout.win_list_item, null);
				viewHolder.zhTV = (TextView) convertView.findViewById(R.id.zh);
				viewHolder.nrTV = (TextView) convertView.findViewById(R.id.fwnr);
				viewHolder.timeTV = (TextView) convertView.findViewById(R.id.time);
				viewHolder.state = (TextView) convertView.findViewById(R.id.state);
				viewHolder.del = (Button) convertView.findViewById(R.id.del);
				viewHolder.del.setTag(position);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderService) convertView.getTag();
			}
			viewHolder.zhTV.setText(zhList.get(position));
			viewHolder.nrTV.setText(nrList.get(position));
			viewHolder.timeTV.setText(timeList.get(position));
			Date d1 = Tools.StringToDate(timeList.get(position), sdf2);
			String s = sdf2.format(new Date());
			long temp = (d1.getTime() - Tools.StringToDate(s, sdf2).getTime());
			temp = Math.max(temp / 60000, 1);
			Log.i("chen", "时间相差" + temp);
			// Elapsed minutes since the call, using time of day only. A call at 12:00:00 checked
			// at 12:12:30 gives 750000 ms, which is 12 minutes, so the row shows 已超时; checked at
			// 12:05:00 it gives 5, so the row shows 正在进行中. A call time later than now, as across
			// midnight, gives zero or less and is clamped to 1.
			long temp2 = Tools.StringToDate(sdf2.format(new Date()), sdf2).getTime();
			long temp3 = Tools.StringToDate(timeList.get(position), sdf2).getTime();
			long temp4 = temp2 - temp3;
			temp4 = Math.max(temp4 / 60000, 1);
			if (temp4 < 10) {
				viewHolder.state.setText("正在进行中");
			} else {
				viewHolder.state.setText("已超时");
			}
			// The tag is reset on every call because recycled rows serve other positions. The
			// listener reads the position back from the tag when clicked.
			viewHolder.del.setTag(position);
			viewHolder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					String token = preferences.getString("mlftokeninfo", "");
					// Entries of type 恢复预订 request order info instead and stay in the list. All
					// other entries are reported as handled and removed locally at once, without
					// waiting for the server's reply.
					if (!fwlxlist.get(position).equals("恢复预订")) {
						upServer = new UpdateFWThread(Fuwu_Url, mHandler, 8, idList.get(position), token);
						upServer.start();

						// All five lists must drop the same index, or the remaining rows would
						// pair mismatched values.
						zhList.remove(position);
						nrList.remove(position);
						timeList.remove(position);
						idList.remove(position);
						fwlxlist.remove(position);
					} else {
						FuWuService.this.getOrderInfo(idList.get(position));
					}
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

	}

	/**
	 * Set in onCreate. The two URL fields are later read by background threads.
	 */
	private String ip = "";
	private int port = 0;
	private String Fuwu_Url = "";
	private String diancai_url = "";

	/**
	 * Sends the id and the stored token as JSON on a new thread. The reply arrives as message 32
	 * and only produces a toast.
	 */
	private void getOrderInfo(String id) {
		String token = preferences.getString("mlftokeninfo", "");
		JSONObject conJsonObj = new JSONObject();
		try {
			conJsonObj.put("id", id);
			conJsonObj.put("token", token);
			Log.i("lan", "contactJsonObj::" + conJsonObj);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Tools.upDataForSer(diancai_url, "GetOrderInfo", conJsonObj, mHandler, 32);
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The full alert for a new request: unlock the keyguard, wake the screen, vibrate, and call
	 * PlaySound four times in a row.
	 */
	public void tipHelper() {
		TipHelper.KeyguardLock(getApplicationContext());
		TipHelper.WakeScreen(getApplicationContext());
		TipHelper.Vibrate(getApplicationContext());
		for (int x = 4; x > 0; x--) {
			TipHelper.PlaySound(getApplicationContext());
		}
	}

	/**
	 * Cancels any earlier task, then polls at once and every 10 s after that on the timer's own
	 * background thread.
	 */
	private void getData() {
		if (task != null) {// 如果Task不为null，则取消任务
			task.cancel();
			task = null;
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The token is read again on each run, so a token saved after start begins polling
				// without a restart. Runs with an empty token send nothing.
				String token = preferences.getString("mlftokeninfo", "");
				token = Tools.encode(token);
				if (!"".equals(token) && token != null) {
					GetServiceData.getFuwuList(Fuwu_Url, mHandler, 7, token);
				}
			}
		};
		timer.schedule(task, 0, 10 * 1000);
	}

}

/*
 * Prints a receipt over Bluetooth. The device address comes from the launching intent,
 * PrintDataService connects in init, and Send turns two JSON strings stored in preferences into
 * text sent to the printer. json1 sends a header for each entry of mainTbl and accumulates the zje
 * total; json2 then sends the item lines of menuTbl, the totals with change computed from json1's
 * fields, and a footer, so the two share instance fields and must run in that order. The
 * connection is dropped in onDestroy. getPrintData, run from PrintThread, posts a form request to
 * print_url and only logs the reply.
 */
package com.fenvevia.android.bluetoothprinter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvevia.android.bluetoothprinter.service.PrintDataService;
import com.fenvevia.util.Tools;
import com.prireren.activity.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送数据的界面
 *
 */
@SuppressLint("SimpleDateFormat")
public class PrintDataActivity extends Activity
{
	private TextView deviceName = null;
	private TextView connectState = null;
	private Button send;
	private Button command;
	private Button backBtn;
	private Context context = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	private PrintDataService printDataService = null;
	private String mainTbl;
	private String menuTbl;
	
	private String gsmc = "";
	private String bc = "";
	private String djh = "";
	private String zh = "";
	private String zkje = "";
	private String syy = "";

	private String shje = "0";
	private String time = "";
	private String cpmc = "";
	private String sl = "";
	private String dj = "";
	private String je = "";
	private String xfje = "";
	private String slzj = "";

	private String sftcmx = "";
	private String zl = "";
	private String jsfs = "";
	private String je_fk = "";
	private String ip = "";
	private int port;
	private String print_url = "";
	
	double zje = 0.0;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle("蓝牙打印");
		setContentView(R.layout.printdata_layout);
		
		// All inputs come from the "top_cate" preferences: the server host and port here, and the
		// two JSON strings in init.
		preferences = getSharedPreferences("top_cate", Context.MODE_PRIVATE);
		editor = preferences.edit();
		this.context = this;
		// Built before init, which reads the device name and connects through it; the address is
		// null when the extra is missing.
		printDataService = new PrintDataService(this.context, getDeviceAddress());//获得要连接的设备的地址
		editor = preferences.edit();
		//默认的外网地址
		ip = preferences.getString("ip", "203.0.113.50");
		port = preferences.getInt("port", 8008);
		// A stored port of 0 is treated as unset and replaced by 8008.
		if(port==0){
			port = 8008;
		}
		// Runs after ip and port are settled, because it builds print_url from them.
		init();
		
	}
	
	/**
	 * Pads a non-empty string with spaces to 7 characters; for example, length 3 gets 4 spaces.
	 * Empty strings and lengths outside 2 to 6 come back unchanged.
	 */
	private String addLength(String data){
		if(!"".equalsIgnoreCase(data)){
			if(data.length()==2){
				data += "     ";
			}else if(data.length()==3){
				data += "    ";
			}else if(data.length()==4){
				data += "   ";
			}else if(data.length()==5){
				data += "  ";
			}else if(data.length()==6){
				data += " ";
			}
		}
		
		return data;
	}
	
	/**
	 * Pads by GBK byte count up to 12 bytes, so a two-character Chinese name (4 bytes) gets 8
	 * spaces, as do 4 ASCII letters. Byte lengths of 1 or of 12 and up are left as they are, and
	 * if GBK is unsupported the string is returned unpadded.
	 */
	private String addLength2(String data){
		if(!"".equalsIgnoreCase(data)){
			try {
				byte[] bt = data.getBytes("gbk"); 
				
				if(bt.length==2){
					data += "          ";
				}else if(bt.length==3){
					data += "         ";
				}else if(bt.length==4){
					data += "        ";
				}else if(bt.length==5){
					data += "       ";
				}else if(bt.length==6){
					data += "      ";
				}else if(bt.length==7){
					data += "     ";
				}else if(bt.length==8){
					data += "    ";
				}else if(bt.length==9){
					data += "   ";
				}else if(bt.length==10){
					data += "  ";
				}else if(bt.length==11){
					data += " ";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return data;
	}
	
	private String getDeviceAddress()
	{
		// Returns the "deviceAddress" extra, or null when there is no intent or no such extra.
		Intent intent = this.getIntent();
		if(intent != null)
		{
			String address = intent.getStringExtra("deviceAddress");
			return address;
		}else{
			return null;
		}
	}
	private void init()
	{
		// Empty defaults reach json1 and json2, where new JSONObject("") throws JSONException; the
		// catch there means nothing is printed.
		mainTbl = preferences.getString("mainTbl", "");
		menuTbl = preferences.getString("menuTbl", "");
		print_url = "http://"+ip+":"+port+"/catering/diancai.php";
		deviceName = (TextView) findViewById(R.id.device_name);
		connectState = (TextView) findViewById(R.id.connect_state);
		send = (Button) findViewById(R.id.send);
		command = (Button) findViewById(R.id.command);
		backBtn = (Button)findViewById(R.id.button_back_data);
		
		deviceName.setText(printDataService.getDeviceName());
		// The result only sets the status text; the buttons are wired either way, so Send still
		// calls send on the service.
		boolean flag = printDataService.connect();
		if (!flag)
		{
			connectState.setText("连接失败！");
		} else
		{
			connectState.setText("连接成功！");
		}
		send.setOnClickListener(new SendBtnOnclickListen());
		command.setOnClickListener(new CommandBtnOnclickListen());
		backBtn.setOnClickListener(new BackBtnOnclickListen());
	}

	@Override
	protected void onDestroy()
	{
		// disconnect is called on the class; the null check only skips it when the service was
		// never built.
		if (printDataService != null)
			PrintDataService.disconnect();
		super.onDestroy();
	}
	
	/**
	 * 发送信息的按钮的点击事件
	 *
	 */
	private class SendBtnOnclickListen implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{	
			// Order matters: json2 reads zje, shje and zkje, which json1 leaves in the fields, to
			// print totals and change.
			json1(mainTbl);
			json2(menuTbl);
		}
	}
	
	private class CommandBtnOnclickListen implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{		
			printDataService.selectCommand();
		}
	}
	private class BackBtnOnclickListen implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{		
			finish();
		}
	}
	//自定义线程
	private class PrintThread extends Thread{
		@Override
		public void run() {
			String id = "100114081800427";
			// Posts a fixed id to print_url; the reply is only logged.
			getPrintData(print_url, id);
		}
	}
	
	/**
	 * Parses and re-formats with the same pattern, so valid input comes back in the same layout;
	 * on any parse error it logs and returns an empty string.
	 */
	private String timeFromate(String sourcetime){
		String s = "";
		//标准时间格式
		SimpleDateFormat sdf = null;
		//1.先将源时间字符串按规则转化为Date型
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = sdf2.parse(sourcetime);
			//2.将Date型的时间按新规则转化为字符串形式
			s = sdf.format(d);
		} catch (Exception e) {
			Log.i("lan","时间转化异常");
		}
		return s;
		
	}
	
	private void json1(String jsonString) {
		
		try {
			// Reset so that pressing Send again does not add to the previous total.
			zje = 0.0;
			
			JSONObject json = new JSONObject(jsonString);
			JSONArray arryList = json.getJSONArray("list");
			for (int i = 0; i < arryList.length(); i++)
			{
				// Each list entry overwrites the shared fields, so after the loop they hold the
				// last entry's values; one header is sent per entry.
				gsmc = arryList.getJSONObject(i).getString("gsmc");
				gsmc = Tools.decode(gsmc);
				bc = arryList.getJSONObject(i).getString("bc");
				djh = arryList.getJSONObject(i).getString("djh");
				zh = arryList.getJSONObject(i).getString("zh");
				zkje = arryList.getJSONObject(i).getString("zkje");
				syy = arryList.getJSONObject(i).getString("syy");
				shje = arryList.getJSONObject(i).getString("shje");
				
				je = arryList.getJSONObject(i).getString("zje");
				// Running sum over entries: for example, zje values "30" and "12.5" give 42.5. A
				// non-numeric value throws NumberFormatException, which the JSONException catch
				// does not take.
				zje += Double.parseDouble(je);
				time = arryList.getJSONObject(i).getString("ydrq");
				
				//第一个界面发送信息
				String printData1 = "餐厅名称:" +gsmc +"  班次:" +bc +"\n账单号      " + djh +"\n打印时间:" +time +"\n桌号   收银员\n" +zh +"   " +syy +"\n--------------------------------\n"
						+"品名      数量  单价    金额\n";
			
				//发送字节（需要打印的数据）到蓝牙打印机
				printDataService.send(printData1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void json2(String jsonString)
	{
		try {
			// Sums sl over all items; for example, "2" and "1.5" give 3.5, printed as a double.
			double slInt = 0.0;
			String data2 = "";
			JSONObject json = new JSONObject(jsonString);
			JSONArray arryList = json.getJSONArray("list");
			for (int i = 0; i < arryList.length(); i++)
			{
				cpmc = arryList.getJSONObject(i).getString("cpmc");
				cpmc = Tools.decode(cpmc);
				sl = arryList.getJSONObject(i).getString("sl");
				slInt += Double.parseDouble(sl);
				dj = arryList.getJSONObject(i).getString("dj");
				je = arryList.getJSONObject(i).getString("je");
				
				// One line per item, with fields separated by fixed spaces and no column padding.
				data2 += cpmc +" "+sl +"  " +dj +"  " +je + "\n";
			}
			
			// Change is shje from json1 minus zje; for example, shje "50" and zje 42.5 give "7.5".
			// shje keeps its initial "0" when json1 set nothing.
			zl = String.valueOf(Double.parseDouble(shje) - zje);
			
			String data4 = "数量总计:  " +slInt +"\n折扣金额：" +zkje +"  消费金额："+zje +"\n  实收：" +shje +"  找零：" +zl + "\n";
			
			// Sent in order: item lines, then totals, then the fixed footer.
			printDataService.send(data2);
			printDataService.send(data4);
			String data3 = "     预约电话： 12345678\n     谢谢惠顾！\n    欢迎下次光临！\n\n"; 
			printDataService.send(data3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//用JAVA网络编程模拟HTTP请求，也就是表单请求。
	public void getPrintData(String url1, String id) {
	
		//登录信息
		String strToken = "";
		// The body is func="GetOrderInfo" followed by &parms={...}, written raw as UTF-8 with no
		// URL-encoding and sent as a form post.
		String func = "func=\""+"GetOrderInfo"+"\"";
		StringBuffer sb = new StringBuffer();
	    sb.append("&parms={\"token\":\"");
	    sb.append(strToken);
	    sb.append("\",\"id\":\"");
	    sb.append(id);
	    sb.append("\"}");
	    String strJson = sb.toString();
	    Log.i("lan","strJson="+strJson);
	    try {
			URL url = new URL(url1);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();  
		    con.setDoInput(true);  
		    con.setDoOutput(true);  
		    con.setDefaultUseCaches(false);  
		    con.setRequestMethod("POST");  
		    con.setRequestProperty("Connection", "keep-alive");  
		    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
		    con.connect(); 
		    
		    DataOutputStream out = new DataOutputStream(con.getOutputStream());  
            out.write(func.getBytes("UTF-8"));  
            out.write(strJson.getBytes("UTF-8")); 
            out.flush();  
            out.close(); 
            
            StringBuffer buf = new StringBuffer();  
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));  
            // Lines are joined without newline separators, and the result is only logged.
            for (String temp = null;  (temp = reader.readLine()) != null;) {  
                buf.append(temp);  
            }  
		   System.out.println(buf);  
           Log.i("lan", "result=" + buf.toString());  
           
	    } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

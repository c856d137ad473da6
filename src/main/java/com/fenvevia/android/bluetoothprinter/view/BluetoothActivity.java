/*
 * Bluetooth screen: onCreate finds the views, then hands both device lists, the switch button, its
 * label and the search button to a BluetoothService, which does the discovery and on/off work. The
 * starting look of the switch and the search button comes from isOpen. The three click listeners
 * only delegate: search to searchDevices, the switch to openBluetooth or closeBluetooth, and back
 * to finish.
 */
package com.fenvevia.android.bluetoothprinter.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevia.android.bluetoothprinter.service.BluetoothService;
import com.prireren.activity.R;

/**
 * 蓝牙主界面
 * 
 */
public class BluetoothActivity extends Activity
{	
	private ImageButton switchBT = null; // 打开、关闭蓝牙
	private TextView openBlueText = null;
	private Button searchDevices = null; // 搜索设备
	private Button returnButton = null;
	private ListView unbondDevices = null; // 未配对的设备列表
	private ListView bondDevices = null; // 已配对的设备列表
	private BluetoothService bluetoothService = null; // 蓝牙服务
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle("蓝牙打印");
		setContentView(R.layout.bluetooth_layout);
		// Must run before the service is built, because it fills the view fields that the
		// constructor receives, and they are null until then.
		initListener();


		// The service gets the lists and controls so it can fill and update them itself; this
		// activity does not touch the lists again.
		bluetoothService = new BluetoothService(this,
		                                        unbondDevices,
		                                        bondDevices,
		                                        switchBT,
		                                        openBlueText,
		                                        searchDevices);
		// These two checks set the starting look: with Bluetooth on, the label shows the close
		// text; with it off, the button shows the closed image and searching is disabled.
		if(bluetoothService.isOpen()){
			System.out.println("蓝牙有开!");
			openBlueText.setText("关闭蓝牙");
			switchBT.setBackgroundResource(R.drawable.open_bluetooth);
		}
		if (!bluetoothService.isOpen())
		{
			System.out.println("蓝牙没开!");
			switchBT.setBackgroundResource(R.drawable.close_bluetooth);
			searchDevices.setEnabled(false);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initListener()
	{
		unbondDevices = (ListView) this.findViewById(R.id.unbondDevices);
		bondDevices = (ListView) this.findViewById(R.id.bondDevices);
		switchBT = (ImageButton) this.findViewById(R.id.openBluetooth_tb);
		searchDevices = (Button) this.findViewById(R.id.searchDevices);
		returnButton = (Button)this.findViewById(R.id.button_back);
		openBlueText = (TextView)this.findViewById(R.id.openBluetooth_text);

		searchDevices.setOnClickListener(new SearchDevBtnOnClickListener());
		switchBT.setOnClickListener(new SwitchBTBtnOnClickListener());
		returnButton.setOnClickListener(new ReturnbtnDevBtnOnClickListener());
	}
	
	private class ReturnbtnDevBtnOnClickListener implements
	View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			finish();

		}
		
	}

	// 搜索设备按钮监听类
	private class SearchDevBtnOnClickListener implements
			View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			bluetoothService.searchDevices();
			
		}
	}

	// 打开、关闭蓝牙按钮监听类
	private class SwitchBTBtnOnClickListener implements
			View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// State is read again on each click, so the button toggles from whatever the adapter
			// state is at that moment; openBluetooth receives this activity.
			if (!bluetoothService.isOpen())
			{
				System.out.println("蓝牙关闭的情况");
				bluetoothService.openBluetooth(BluetoothActivity.this);
			} else
			{
				System.out.println("蓝牙打开的情况");
				bluetoothService.closeBluetooth();
			}
		}
	}

}

/*
 * Keeps two device lists, bonded and unbonded, that back two ListViews; showDevices rebuilds both
 * adapters after every change. A broadcast receiver registered in the constructor moves devices
 * between the lists on discovery and bond-state broadcasts, so the lists fill asynchronously once
 * searchDevices starts discovery. The open and close methods switch the adapter and update the
 * label, the switch background and the search button together. Click positions are used directly
 * as list indexes, so the adapters must be rebuilt whenever a list changes.
 */
package com.fenvevia.android.bluetoothprinter.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevia.android.bluetoothprinter.view.PrintDataActivity;
import com.prireren.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the Bluetooth screen: switches the adapter on and off, and lists the bonded and the found
 * devices. Tapping a found device pairs it; tapping a bonded one opens the print screen for it.
 */
@SuppressLint("MissingPermission")
public class BluetoothService {
	private final Context context;
	private final ListView unbondDevices;
	private final ListView bondDevices;
	private final ImageButton switchBT;
	private final TextView openBlueText;
	private final Button searchDevices;
	private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private final List<BluetoothDevice> unbondDeviceList = new ArrayList<BluetoothDevice>();
	private final List<BluetoothDevice> bondDeviceList = new ArrayList<BluetoothDevice>();

	/**
	 * Runs for both registered actions: any device that is now bonded moves to the bonded list
	 * whichever action carried it, and a found device that is not bonded is added once to the
	 * unbonded list.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				unbondDeviceList.remove(device);
				// BluetoothDevice.equals compares addresses, so a device reported twice during one
				// search is listed once.
				if (!bondDeviceList.contains(device)) {
					bondDeviceList.add(device);
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()) && !unbondDeviceList.contains(device)) {
				unbondDeviceList.add(device);
			}
			showDevices();
		}
	};

	public BluetoothService(Context context, ListView unbondDevices, ListView bondDevices, ImageButton switchBT,
			TextView openBlueText, Button searchDevices) {
		this.context = context;
		this.unbondDevices = unbondDevices;
		this.bondDevices = bondDevices;
		this.switchBT = switchBT;
		this.openBlueText = openBlueText;
		this.searchDevices = searchDevices;
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Registered before any search can start, so no ACTION_FOUND broadcast from searchDevices
		// arrives unheard.
		context.registerReceiver(receiver, filter);
		unbondDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// createBond only starts pairing; the device moves lists when the bond-state
				// broadcast reports it bonded.
				unbondDeviceList.get(position).createBond();
			}
		});
		bondDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BluetoothService.this.context, PrintDataActivity.class);
				// Only the address is passed, as a string extra named deviceAddress.
				intent.putExtra("deviceAddress", bondDeviceList.get(position).getAddress());
				BluetoothService.this.context.startActivity(intent);
			}
		});
	}

	public boolean isOpen() {
		return bluetoothAdapter.isEnabled();
	}

	@SuppressWarnings("deprecation")
	public void openBluetooth(Activity activity) {
		// enable() returns before the adapter is actually on, so the label and button change at
		// once while the radio may still be switching.
		bluetoothAdapter.enable();
		openBlueText.setText("关闭蓝牙");
		switchBT.setBackgroundResource(R.drawable.open_bluetooth);
		searchDevices.setEnabled(true);
	}

	@SuppressWarnings("deprecation")
	public void closeBluetooth() {
		bluetoothAdapter.disable();
		openBlueText.setText("打开蓝牙");
		switchBT.setBackgroundResource(R.drawable.close_bluetooth);
		searchDevices.setEnabled(false);
		// Both lists are cleared and redrawn at once, without waiting for any broadcast.
		unbondDeviceList.clear();
		bondDeviceList.clear();
		showDevices();
	}

	/** Lists the bonded devices and starts a search; each found device is added as it comes. */
	public void searchDevices() {
		bondDeviceList.clear();
		// Bonded devices come straight from the adapter; the unbonded list starts empty and fills
		// as ACTION_FOUND broadcasts arrive.
		bondDeviceList.addAll(bluetoothAdapter.getBondedDevices());
		unbondDeviceList.clear();
		showDevices();
		bluetoothAdapter.startDiscovery();
	}

	private void showDevices() {
		// Fresh adapters built from name snapshots keep each row position equal to the list index
		// that the click handlers read.
		bondDevices.setAdapter(new ArrayAdapter<String>(context, R.layout.bonddevice_item, R.id.device_name, namesOf(bondDeviceList)));
		unbondDevices.setAdapter(new ArrayAdapter<String>(context, R.layout.unbonddevice_item, R.id.undevice_name, namesOf(unbondDeviceList)));
	}

	private static List<String> namesOf(List<BluetoothDevice> devices) {
		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : devices) {
			// Falls back to the address when the device reports no name, so no row is blank.
			names.add(device.getName() == null ? device.getAddress() : device.getName());
		}
		return names;
	}
}

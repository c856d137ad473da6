/*
 * Opens an RFCOMM socket to one device looked up by address and writes to it through a static
 * stream that every instance shares. connect must succeed before send or selectCommand write
 * anything; before that, or after disconnect, writes are logged and dropped. Strings are converted
 * to bytes before sending, while commands are raw byte arrays picked by index from a dialog.
 */
package com.fenvevia.android.bluetoothprinter.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The connection to one Bluetooth receipt printer, over an RFCOMM socket on the serial-port
 * profile: it sends text, GBK-encoded, and ESC/POS commands.
 */
@SuppressLint("MissingPermission")
public class PrintDataService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * COMMAND_NAMES and COMMANDS are parallel: the index chosen in the dialog selects the same
	 * index in COMMANDS, so both arrays must keep the same length and order.
	 */
	private static final String[] COMMAND_NAMES = { "复位打印机", "加粗", "取消加粗", "倍宽倍高", "正常大小", "居中", "左对齐", "走纸一行" };
	private static final byte[][] COMMANDS = { { 27, 64 }, { 27, 69, 1 }, { 27, 69, 0 }, { 29, 33, 17 },
			{ 29, 33, 0 }, { 27, 97, 1 }, { 27, 97, 0 }, { 10 } };

	/** One printer connection at a time, so disconnect needs no instance. */
	private static BluetoothSocket socket;
	private static OutputStream outputStream;

	private final Context context;
	private final BluetoothDevice device;

	public PrintDataService(Context context, String deviceAddress) {
		this.context = context;
		this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
	}

	public String getDeviceName() {
		return device.getName();
	}

	public boolean connect() {
		try {
			// The new socket replaces the static one, so a later connect from any instance takes
			// over the shared stream.
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			outputStream = socket.getOutputStream();
			return true;
		} catch (IOException e) {
			Log.e("lan", "连接失败", e);
			// On failure the static fields are reset, so later sends see no connection rather than
			// a half-open socket.
			disconnect();
			return false;
		}
	}

	public static void disconnect() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both fields are nulled even when close throws, so send treats the printer as
		// disconnected.
		socket = null;
		outputStream = null;
	}

	public void send(String sendData) {
		try {
			// getBytes throws UnsupportedEncodingException, an IOException, when the platform
			// lacks GBK; then nothing is sent and the trace is printed.
			send(sendData.getBytes("GBK"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void send(byte[] data) {
		if (outputStream == null) {
			Log.e("lan", "打印机未连接");
			return;
		}
		try {
			outputStream.write(data);
			// Flushed after each write so a command reaches the socket at once instead of waiting
			// in a buffer.
			outputStream.flush();
		} catch (IOException e) {
			Log.e("lan", "发送失败", e);
		}
	}

	/** Lets the user pick a printer command and sends its bytes. */
	public void selectCommand() {
		new AlertDialog.Builder(context).setTitle("选择指令").setItems(COMMAND_NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send(COMMANDS[which]);
			}
		}).create().show();
	}
}

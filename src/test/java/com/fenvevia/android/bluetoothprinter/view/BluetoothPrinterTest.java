/*
 * Drives the Bluetooth setup screen and the print screen through Robolectric's Bluetooth shadows
 * and reads back the bytes the print screen sends. The @Before step registers a named, bonded
 * device as the adapter's only bonded device. BluetoothActivity is walked through enabling,
 * searching, discovery, bonding and picking a bonded device, which starts PrintDataActivity with
 * that device's address. printScreen stores the order tables in shared preferences before
 * launching, and printed() reads the output of the RFCOMM socket the activity connected to.
 */
package com.fenvevia.android.bluetoothprinter.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevia.Backend;
import com.prireren.activity.R;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {
	/**
	 * printed() asks the device for the socket with this UUID; the assertions rely on it being the
	 * socket the activity opened.
	 */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Order id sent to the backend for both the order's main table and its dish list; the receipt
	 * is expected to show it on the bill-number line.
	 */
	private static final String ORDER = "100114081800427";

	@Rule
	public Backend backend = new Backend();

	private final Context app = RuntimeEnvironment.getApplication();
	private BluetoothDevice printer;

	@Before
	public void printerIsPaired() {
		// Permissions are granted before any activity is built, so the adapter queries and the
		// connection in each test run with them in place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer-A");
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
	}

	private PrintDataActivity printScreen(String mainTbl, String menuTbl) {
		// The print screen takes its data from the "top_cate" preferences under mainTbl and
		// menuTbl. commit() writes synchronously, so the values are stored before setup() runs the
		// activity.
		app.getSharedPreferences("top_cate", Context.MODE_PRIVATE).edit().putString("mainTbl", mainTbl)
				.putString("menuTbl", menuTbl).commit();
		// deviceAddress is the same extra that BluetoothActivity puts on its intent when a bonded
		// row is clicked, as switchAndDeviceLists checks.
		Intent intent = new Intent(app, PrintDataActivity.class).putExtra("deviceAddress", printer.getAddress());
		return Robolectric.buildActivity(PrintDataActivity.class, intent).setup().get();
	}

	private InputStream printed() throws Exception {
		return shadowOf(printer.createRfcommSocketToServiceRecord(SERIAL_PORT)).getOutputStreamSink();
	}

	private static String text(InputStream in) throws Exception {
		// available() sizes the buffer to everything written so far, so one read drains the whole
		// receipt and a later read sees only newer bytes. The bytes are decoded as GBK to compare
		// with the Chinese text in the assertions.
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		return new String(bytes, Charset.forName("GBK"));
	}

	@Test
	public void switchAndDeviceLists() {
		// Starting with the adapter off checks the off icon and the disabled search button before
		// the toggle turns it on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		ImageButton toggle = (ImageButton) activity.findViewById(R.id.openBluetooth_tb);
		Button search = (Button) activity.findViewById(R.id.searchDevices);
		assertEquals(R.drawable.close_bluetooth, shadowOf(toggle.getBackground()).getCreatedFromResId());
		assertFalse(search.isEnabled());

		toggle.performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("关闭蓝牙", ((TextView) activity.findViewById(R.id.openBluetooth_text)).getText().toString());
		assertEquals(R.drawable.open_bluetooth, shadowOf(toggle.getBackground()).getCreatedFromResId());
		assertTrue(search.isEnabled());

		search.performClick();
		ListView bonded = (ListView) activity.findViewById(R.id.bondDevices);
		ListView found = (ListView) activity.findViewById(R.id.unbondDevices);
		assertEquals("Printer-A", bonded.getAdapter().getItem(0));
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(other).setName("Printer-B");
		// Marking the bond as creatable lets the bond request made by clicking the found row
		// succeed, so the device then reports BOND_BONDED.
		shadowOf(other).setCreatedBond(true);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		// Broadcasts are delivered through the main looper; idling it runs the activity's receiver
		// before the found list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Printer-B", found.getAdapter().getItem(0));

		shadowOf(found).performItemClick(0);
		assertEquals(BluetoothDevice.BOND_BONDED, other.getBondState());
		// After the bond-state broadcast, Printer-B must leave the found list (count 0) and join
		// the bonded list, giving 2 entries.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, found.getAdapter().getCount());
		assertEquals(2, bonded.getAdapter().getCount());

		shadowOf(bonded).performItemClick(0);
		Intent print = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrintDataActivity.class.getName(), print.getComponent().getClassName());
		assertEquals("00:11:22:33:44:55", print.getStringExtra("deviceAddress"));

		toggle.performClick();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertFalse(search.isEnabled());
		activity.findViewById(R.id.button_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void printsTheReceiptOfTheOrderAndACommand() throws Exception {
		// Fetches from the backend the same JSON the app would receive and stores its string form
		// as the two tables.
		String mainTbl = backend.server.answer("GetOrderInfo", new JSONObject().put("id", ORDER)).toString();
		String menuTbl = backend.server.answer("GetMenuList", new JSONObject().put("id", ORDER)).toString();
		PrintDataActivity activity = printScreen(mainTbl, menuTbl);
		assertEquals("Printer-A", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
		assertEquals("连接成功！", ((TextView) activity.findViewById(R.id.connect_state)).getText().toString());

		activity.findViewById(R.id.send).performClick();
		String receipt = text(printed());
		// Receipt figures trace through: one dish at 88 plus two at 20 gives 88 + 40 = 128 spent
		// and 1 + 2 = 3.0 items. Paying 150 gives 150 - 128 = 22.0 change, while the discount of
		// 10 is only printed.
		assertTrue(receipt, receipt.startsWith("餐厅名称:美丽饭店  班次:晚班\n账单号      " + ORDER + "\n"));
		assertTrue(receipt, receipt.contains("\n桌号   收银员\n12   陈静\n"));
		assertTrue(receipt, receipt.contains("清蒸石斑鱼 1  88  88\n海蛎煎 2  20  40\n"));
		assertTrue(receipt, receipt.contains("数量总计:  3.0\n折扣金额：10  消费金额：128.0\n  实收：150  找零：22.0\n"));
		assertTrue(receipt, receipt.endsWith("欢迎下次光临！\n\n"));

		activity.findViewById(R.id.command).performClick();
		// The receipt bytes were already drained by text(), so the three-byte read below sees only
		// what item 1 of the command dialog wrote.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		byte[] bold = new byte[3];
		assertEquals(3, printed().read(bold));
		assertArrayEquals(new byte[] { 27, 69, 1 }, bold);

		activity.findViewById(R.id.button_back_data).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedConnectionAndEmptyTablesPrintNothing() throws Exception {
		// A socket closed in advance leaves the activity's connection attempt failing. Pressing
		// send afterwards must not throw.
		printer.createRfcommSocketToServiceRecord(SERIAL_PORT).close();
		PrintDataActivity unreachable = printScreen("", "");
		assertEquals("连接失败！", ((TextView) unreachable.findViewById(R.id.connect_state)).getText().toString());
		unreachable.findViewById(R.id.send).performClick();

		// Resetting the device shadow drops the closed socket, so the next screen connects again.
		ShadowBluetoothDevice.reset();
		PrintDataActivity empty = printScreen("", "");
		assertEquals("连接成功！", ((TextView) empty.findViewById(R.id.connect_state)).getText().toString());
		// With both tables empty, send writes nothing and the socket output stays at 0 bytes.
		empty.findViewById(R.id.send).performClick();
		assertEquals(0, printed().available());
	}
}

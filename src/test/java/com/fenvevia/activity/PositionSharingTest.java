/*
 * Robolectric tests that drive the position-sharing screens against the server started by the
 * Backend rule and the Places geocoder shadow. Screens are built from intents like the ones the
 * app sends, clicks are simulated, and the started intents, list adapters, toasts and WebView
 * content are checked. Changes on the server are read back through backend.list, and waitFor or
 * settle pump the main looper until background replies have been handled.
 */
package com.fenvevia.activity;

import static com.fenvevia.Backend.settle;
import static com.fenvevia.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.fenvevia.Backend;
import com.fenvevia.Places;
import com.fenvevia.location.RoutePlanActivity;
import com.prireren.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class PositionSharingTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Extras are given as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * when the last name has no value.
	 */
	private <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() drives the activity through create, start, resume and visible, so the screen is
		// fully shown before the test touches it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The route screen that intent opens lists the user's booked restaurants on the eat button. */
	private static void assertRouteReachesTheBackend(Intent route) throws InterruptedException {
		RoutePlanActivity activity = Robolectric.buildActivity(RoutePlanActivity.class, route).setup().get();
		activity.findViewById(R.id.eat_btn).performClick();
		ListView restaurants = (ListView) activity.findViewById(R.id.lv_gsmc);
		// The list becomes visible only after the reply is handled, so waiting on visibility waits
		// for the request; two rows are then expected.
		waitFor(() -> restaurants.getVisibility() == View.VISIBLE);
		assertEquals(2, restaurants.getAdapter().getCount());
	}

	/**
	 * Opens the friend list with the same coordinates and HOME that the other tests expect to see
	 * shared.
	 */
	private FriendListActivity friendList(String token) {
		return start(FriendListActivity.class, "token", token, "url", backend.qita(), "jd", "118.131866", "wd",
				"24.457151", "yqdz", Places.HOME);
	}

	@Test
	public void currentPositionShowsTheAddressAndHandsItOn() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentPositionActivity.class).putExtra("token", "tok-zhang")
				.putExtra("url", backend.qita());
		ActivityController<CurrentPositionActivity> screen = Robolectric.buildActivity(CurrentPositionActivity.class, intent).setup();
		CurrentPositionActivity activity = screen.get();
		// The location goes through Places, so the geocoder answers HOME for it.
		Places.fix(24.457151, 118.131866);
		// The test passes null and still expects HOME, so the address shown must come from the
		// location set just above, not from the argument.
		activity.onLocationChanged((AMapLocation) null);
		TextView address = (TextView) activity.findViewById(R.id.tx_my);
		assertEquals(Places.HOME, address.getText().toString());
		// The commit click must start FriendListActivity with token, url, both coordinates as
		// strings and the address unchanged.
		activity.findViewById(R.id.commit_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FriendListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tok-zhang", next.getStringExtra("token"));
		assertEquals(backend.qita(), next.getStringExtra("url"));
		assertEquals("118.131866", next.getStringExtra("jd"));
		assertEquals("24.457151", next.getStringExtra("wd"));
		assertEquals(Places.HOME, next.getStringExtra("yqdz"));
		activity.findViewById(R.id.rp_back_btn).performClick();
		assertTrue(activity.isFinishing());
		// After destroy the screen should no longer react: a new location must leave the cleared
		// address text empty.
		screen.pause().stop().destroy();
		address.setText("");
		Places.fix(24.494647, 118.184052);
		assertEquals("", address.getText().toString());
	}

	@Test
	public void tickedFriendGetsThePosition() throws Exception {
		// Puts one share on the server before the screen opens; the later check expects two shares
		// for one token and reads the share this screen sends at index 1.
		backend.server.answer("InsertFxwz", new JSONObject().put("token", "tok-zhang").put("MobileList",
				new JSONArray().put(new JSONObject().put("sjh", "13800000003"))));
		FriendListActivity activity = friendList("tok-zhang");
		ListView list = (ListView) activity.findViewById(R.id.lv_contactw);
		// Friends come from a background request, so the adapter stays null until the reply has
		// been handled.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		SearchView search = (SearchView) activity.findViewById(R.id.search_view1);
		// setQuery with submit false still filters as typed: the first query matches no friend,
		// the second matches exactly one.
		search.setQuery("赵", false);
		assertEquals(0, list.getAdapter().getCount());
		search.setQuery("王", false);
		assertEquals(1, list.getAdapter().getCount());
		// populateItems lays out the rows so performItemClick has a child view to click.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		activity.findViewById(R.id.commit_btn).performClick();

		// The share is sent in the background, so the test waits on the server's state rather than
		// on the screen.
		waitFor(() -> backend.list("GetWzfx", "tok-wang").length() == 2);
		// The unticked friend's share count stays at 1.
		assertEquals(1, backend.list("GetWzfx", "tok-li").length());
		JSONObject share = backend.list("GetWzfx", "tok-wang").getJSONObject(1);
		assertEquals("张三", share.getString("xm"));
		assertEquals(Places.HOME, share.getString("yqdd"));
		assertEquals("118.131866", share.getString("jd"));
		assertEquals("24.457151", share.getString("wd"));

		// A second screen opened the same way checks that the address-book entry forwards the
		// position extras to Address_listactivity.
		FriendListActivity again = friendList("tok-zhang");
		again.findViewById(R.id.tv_address_list).performClick();
		Intent book = shadowOf(again).getNextStartedActivity();
		assertEquals(Address_listactivity.class.getName(), book.getComponent().getClassName());
		assertEquals(Places.HOME, book.getStringExtra("yqdz"));
		assertEquals("118.131866", book.getStringExtra("jd"));
	}

	@Test
	public void addressBookLinksEachContactToAnSmsWithThePosition() {
		// The provider answers every query with one row in whatever columns the projection asks
		// for, so the screen's projection decides which value is the name and which the number.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[] { "孙七", "13800000005" });
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		Address_listactivity activity = start(Address_listactivity.class, "jd", "118.131866", "wd", "24.457151", "yqdz", Places.HOME);
		// getLastLoadDataWithBaseURL returns the HTML the screen passed to the WebView, compared
		// here as plain text.
		String page = shadowOf((WebView) activity.findViewById(R.id.wv_address_list)).getLastLoadDataWithBaseURL().data;
		// The expected body is built with the same Uri.encode the screen uses, so the message text
		// itself is what gets compared.
		String body = Uri.encode("我在" + Places.HOME + "（经度118.131866，纬度24.457151），来找我吧");
		assertTrue(page, page.contains("<a href=\"sms:13800000005?body=" + body + "\">孙七 13800000005</a>"));
		assertEquals("13800000005", ((TopApp) activity.getApplication()).getPersons().get(0).getPhone());
	}

	@Test
	public void addressBookWithoutContactsProviderListsNone() {
		// No provider is registered, so the contacts query returns null and the page must contain
		// no sms: link.
		Address_listactivity activity = start(Address_listactivity.class, "jd", "118.131866", "wd", "24.457151", "yqdz", Places.HOME);
		String page = shadowOf((WebView) activity.findViewById(R.id.wv_address_list)).getLastLoadDataWithBaseURL().data;
		assertFalse(page.contains("sms:"));
		assertTrue(((TopApp) activity.getApplication()).getPersons().isEmpty());
	}

	@Test
	public void sharedPositionOpensTheRouteToIt() throws Exception {
		// One shared position is expected for this token, and clicking it must open
		// RoutePlanActivity.
		FriendsPositionToShareActivity activity = start(FriendsPositionToShareActivity.class, "token", "tok-zhang", "url", backend.qita());
		ListView list = (ListView) activity.findViewById(R.id.lv_contact1);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		// The token travels under the extra name cookies, and the coordinates under Longitude and
		// Latitude as strings.
		assertEquals("tok-zhang", route.getStringExtra("cookies"));
		assertEquals("118.184052", route.getStringExtra("Longitude"));
		assertEquals("24.494647", route.getStringExtra("Latitude"));
		assertEquals("厦门市湖里区仙岳路8号", route.getStringExtra("Company"));
		assertEquals(backend.qita(), route.getStringExtra("url"));
		// The route screen built from that same intent must then reach the server with it.
		assertRouteReachesTheBackend(route);
	}

	@Test
	public void footprintsComeFromTheFixedAddressThroughTheProxy() throws Exception {
		// HttpURLConnection honours these JVM proxy properties, so a fixed absolute URL used by
		// the screen is routed to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.server.getPort()));
		try {
			MyTracksActivity activity = start(MyTracksActivity.class, "token", "tok-zhang");
			ListView list = (ListView) activity.findViewById(R.id.mylist);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(1, list.getAdapter().getCount());
			shadowOf(list).populateItems();
			assertEquals("2026-12-01", ((TextView) list.getChildAt(0).findViewById(R.id.tv_riqi)).getText().toString());
			// The back button on this screen opens the route screen and finishes this one.
			activity.findViewById(R.id.bt_zj_back).performClick();
			Intent route = shadowOf(activity).getNextStartedActivity();
			assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
			assertEquals("tok-zhang", route.getStringExtra("cookies"));
			assertEquals("http://203.0.113.50:8008/catering/qita.php", route.getStringExtra("url"));
			assertRouteReachesTheBackend(route);
			assertTrue(activity.isFinishing());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void replyWithoutListOrNothingTickedChangesNothing() throws Exception {
		// An unknown token gets a reply without a list, so after settling neither screen should
		// have set an adapter.
		FriendsPositionToShareActivity shares = start(FriendsPositionToShareActivity.class, "token", "tok-unknown", "url", backend.qita());
		FriendListActivity invites = friendList("tok-unknown");
		settle();
		assertNull(((ListView) shares.findViewById(R.id.lv_contact1)).getAdapter());
		assertNull(((ListView) invites.findViewById(R.id.lv_contactw)).getAdapter());

		FriendListActivity activity = friendList("tok-zhang");
		waitFor(() -> ((ListView) activity.findViewById(R.id.lv_contactw)).getAdapter() != null);
		// Committing with nothing ticked still shows the success toast, yet the other friend's
		// share count must stay at 1.
		activity.findViewById(R.id.commit_btn).performClick();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(1, backend.list("GetWzfx", "tok-li").length());
	}
}

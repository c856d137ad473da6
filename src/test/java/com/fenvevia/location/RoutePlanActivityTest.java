/*
 * Launches RoutePlanActivity and the test screen with a backend address and a token, then drives
 * their buttons, popups and dialogs. It checks the path planned in AMapNavi, the screens started,
 * the toasts shown and the footprints stored on the backend. Places is installed as a shadow, and
 * Places.fix sets the position that a route starts from. Backend replies arrive asynchronously, so
 * waitFor polls until a popup, dialog, list or stored record appears. openFriendDialog chains the
 * restaurant popup and the friend dialog that its reply opens.
 */
package com.fenvevia.location;

import static com.fenvevia.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.fenvevia.Backend;
import com.fenvevia.Places;
import com.fenvevia.activity.CurrentPositionActivity;
import com.fenvevia.activity.MyTracksActivity;
import com.fenvevia.activity.Naiv;
import com.fenvevia.activity.test;
import com.prireren.activity.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class RoutePlanActivityTest {
	/**
	 * Toast text expected when the account behind the token has no booked restaurant; the staff
	 * token is the case that produces it.
	 */
	private static final String NO_BOOKING = "亲，您还没有预订任何酒楼（或饭店）请先预订饭店";

	@Rule
	public Backend backend = new Backend();

	/**
	 * Starts from the package's launch intent so the launcher action and category come along, then
	 * points it at the requested screen. The token goes under "cookies", while the screens started
	 * later must receive it as "token".
	 */
	private <T extends Activity> T launch(Class<T> screen, String token) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.prireren.activity");
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("url", backend.qita()).putExtra("cookies", token);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The application shadow keeps only the most recent popup window, and it is null until a popup
	 * has been shown.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Bar button, first restaurant of the drop-down, and the friend dialog that its reply opens. */
	private static ListView openFriendDialog(Activity activity) throws InterruptedException {
		activity.findViewById(R.id.jpy_btn).performClick();
		waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		ListView restaurants = (ListView) latestPopup().getContentView();
		// The backend returns two restaurants for this account. Picking the first asks for its
		// friends, and the reply opens an AlertDialog whose custom frame holds the friend ListView
		// as its first child.
		assertEquals(2, restaurants.getAdapter().getCount());
		shadowOf(restaurants).performItemClick(0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ListView friends = (ListView) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
		// Building the list's row views lets performItemClick tick friends as a user would.
		shadowOf(friends).populateItems();
		return friends;
	}

	/** Presses a button of the friend dialog; its listener runs from the main looper. */
	private static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A tolerance of 1e-6 degrees absorbs rounding in the planned coordinates.
	 */
	private static void assertPoint(double latitude, double longitude, NaviLatLng point) {
		assertEquals(latitude, point.getLatitude(), 1e-6);
		assertEquals(longitude, point.getLongitude(), 1e-6);
	}

	@Test
	public void launcherOpensTheRouteScreen() {
		RoutePlanActivity activity = launch(RoutePlanActivity.class, "tok-zhang");
		assertNotNull(activity.findViewById(R.id.simple_route_map));
		assertNotNull(activity.findViewById(R.id.eat_btn));
		assertNotNull(activity.findViewById(R.id.jpy_btn));
		assertNotNull(activity.findViewById(R.id.btn_navigate));
	}

	@Test
	public void pickedFriendBecomesViaPointOnTheWayToTheRestaurant() throws Exception {
		RoutePlanActivity activity = launch(RoutePlanActivity.class, "tok-zhang");
		// The fix is set after launch; the first route point must equal it.
		Places.fix(24.457151, 118.131866);
		ListView friends = openFriendDialog(activity);
		assertEquals(3, friends.getAdapter().getCount());
		// One friend out of three is ticked, which lies in the accepted range of one to two.
		shadowOf(friends).performItemClick(0);
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Naiv.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Three points in order: the fixed start, the ticked friend's position as the via-point,
		// and the first restaurant as the end.
		List<NaviLatLng> route = AMapNavi.getInstance(activity).getNaviPath().getCoordList();
		assertEquals(3, route.size());
		assertPoint(24.457151, 118.131866, route.get(0));
		assertPoint(24.494647, 118.184052, route.get(1));
		assertPoint(24.539628, 118.13324, route.get(2));
	}

	@Test
	public void navigateUploadsTheFootprintAndRoutesToTheSearchedRestaurant() throws Exception {
		RoutePlanActivity activity = launch(RoutePlanActivity.class, "tok-zhang");
		Places.fix(24.457151, 118.131866);
		activity.findViewById(R.id.eat_btn).performClick();
		ListView list = (ListView) activity.findViewById(R.id.lv_gsmc);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		((SearchView) activity.findViewById(R.id.sv_search)).setQuery("海湾", false);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(View.GONE, list.getVisibility());
		activity.findViewById(R.id.eat_btn).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);

		activity.findViewById(R.id.btn_navigate).performClick();
		assertEquals(Naiv.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		List<NaviLatLng> route = AMapNavi.getInstance(activity).getNaviPath().getCoordList();
		// The route must end at the restaurant picked second, not at the one found by search, so
		// the later pick replaces the earlier one.
		assertPoint(24.449321, 118.120534, route.get(route.size() - 1));
		// The account already holds one footprint, so a length of 2 means navigation uploaded a
		// new one. It sits at index 1, starting at Places.HOME and ending at the restaurant's
		// address.
		waitFor(() -> backend.list("GetFootPrint", "tok-zhang").length() == 2);
		JSONObject step = backend.list("GetFootPrint", "tok-zhang").getJSONObject(1);
		assertEquals(Places.HOME, step.getString("qd"));
		assertEquals("厦门市思明区环岛路18号", step.getString("zd"));
	}

	@Test
	public void testScreenNavigatesItsFixedRouteAndSpeaksIt() throws Exception {
		test activity = launch(test.class, "tok-zhang");
		activity.findViewById(R.id.btn_navigate).performClick();
		Intent navi = shadowOf(activity).getNextStartedActivity();
		assertEquals(Naiv.class.getName(), navi.getComponent().getClassName());
		// Building Naiv from the started intent runs its navigation. It speaks one prompt per
		// via-point and then one for the destination; the distances vary, so they are matched with
		// a pattern.
		Robolectric.buildActivity(Naiv.class, navi).setup();

		List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
		assertEquals(2, spoken.size());
		assertTrue(spoken.get(0), spoken.get(0).matches("前方\\d+米到达第1个途经点"));
		assertTrue(spoken.get(1), spoken.get(1).matches("前方\\d+米到达目的地"));
		activity.findViewById(R.id.btn_navigate).performClick();
		// Pressing navigate again plans the same fixed three-point route.
		assertEquals(3, AMapNavi.getInstance(activity).getNaviPath().getCoordList().size());
		activity.findViewById(R.id.eat_btn).performClick();
		waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		assertEquals(2, ((ListView) latestPopup().getContentView()).getAdapter().getCount());
	}

	@Test
	public void friendCountOutsideOneToTwoIsRefusedAndCancelCloses() throws Exception {
		// Zero and three ticks both fall outside one to two. Each round uses a fresh activity so
		// ticks don't carry over, and the toast quotes the ticked count.
		for (int ticked : new int[] { 0, 3 }) {
			RoutePlanActivity activity = launch(RoutePlanActivity.class, "tok-zhang");
			Places.fix(24.457151, 118.131866);
			ListView friends = openFriendDialog(activity);
			for (int i = 0; i < ticked; i++) {
				shadowOf(friends).performItemClick(i);
			}
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("所接朋友人数：" + ticked + "不符合条件", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		RoutePlanActivity again = launch(RoutePlanActivity.class, "tok-zhang");
		openFriendDialog(again);
		// Cancel closes the dialog, and reopening it fetches the same three friends again.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(3, openFriendDialog(again).getAdapter().getCount());
	}

	@Test
	public void noFixFailsTheRouteAndNoBookingIsToldSo() throws Exception {
		RoutePlanActivity activity = launch(RoutePlanActivity.class, "tok-zhang");
		// A null location leaves the screen with no fix, so navigating fails with the
		// route-failure toast. The test screen must also accept a null location without throwing.
		activity.onLocationChanged((AMapLocation) null);
		launch(test.class, "tok-zhang").onLocationChanged((AMapLocation) null);
		activity.findViewById(R.id.btn_navigate).performClick();
		assertEquals("算路失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The staff token has no booking, so the restaurant button only shows the no-booking
		// toast.
		RoutePlanActivity staff = launch(RoutePlanActivity.class, "tok-mlf-staff");
		staff.findViewById(R.id.eat_btn).performClick();
		waitFor(() -> NO_BOOKING.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void positionAndFootprintButtonsOpenTheirScreens() {
		RoutePlanActivity activity = launch(RoutePlanActivity.class, "tok-zhang");
		activity.findViewById(R.id.py).performClick();
		// The "my location" entry of the py popup starts CurrentPositionActivity with the token
		// and the url, and finishes the route screen.
		latestPopup().getContentView().findViewById(R.id.tv_myloc).performClick();
		Intent position = shadowOf(activity).getNextStartedActivity();
		assertEquals(CurrentPositionActivity.class.getName(), position.getComponent().getClassName());
		assertEquals("tok-zhang", position.getStringExtra("token"));
		assertEquals(backend.qita(), position.getStringExtra("url"));
		assertTrue(activity.isFinishing());

		RoutePlanActivity other = launch(RoutePlanActivity.class, "tok-zhang");
		// The footprint button starts MyTracksActivity with the token; only the back button is
		// then checked to finish the screen.
		other.findViewById(R.id.myzu).performClick();
		Intent tracks = shadowOf(other).getNextStartedActivity();
		assertEquals(MyTracksActivity.class.getName(), tracks.getComponent().getClassName());
		assertEquals("tok-zhang", tracks.getStringExtra("token"));
		other.findViewById(R.id.rp_back_btn).performClick();
		assertTrue(other.isFinishing());
	}
}

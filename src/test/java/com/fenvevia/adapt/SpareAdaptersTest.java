/*
 * Renders rows from two list adapters under Robolectric and checks what they show. It also checks
 * that the friend row's check box writes back to its item and survives row reuse: a recycled row
 * must show the new item's own tick state.
 */
package com.fenvevia.adapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvevia.entity.Friends;
import com.fenvevia.inter.RouteAdapter;
import com.prireren.activity.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpareAdaptersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Finds a text view by id in an inflated row and returns its text as a String, so that
	 * assertions compare plain strings.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowTheirData() {
		Friends friend = new Friends();
		friend.setName("李四");
		friend.setDz("厦门市湖里区仙岳路8号");
		friend.setSj("2026-12-02 11:30:00");
		Friends other = new Friends();
		other.setName("王五");
		Frendlistadapt friends = new Frendlistadapt(context, Arrays.asList(friend, other));
		View row = friends.getView(0, null, new FrameLayout(context));
		assertEquals("李四", text(row, R.id.tv_f_name));
		assertEquals("厦门市湖里区仙岳路8号", text(row, R.id.tv_wz));
		assertEquals("2026-12-02 11:30:00", text(row, R.id.tv_sj));
		((CheckBox) row.findViewById(R.id.cb_f)).setChecked(true);
		// Ticking the box in the row updates the bound Friends object directly, with no separate
		// save step.
		assertTrue(friend.isIscheck());
		// Passing the ticked row back as convertView for position 1 recycles it. The box must read
		// false because the second friend was never ticked, and that rebind must leave both
		// friends' flags as they were.
		assertFalse(((CheckBox) friends.getView(1, row, new FrameLayout(context)).findViewById(R.id.cb_f)).isChecked());
		assertFalse(other.isIscheck());
		assertTrue(((CheckBox) friends.getView(0, row, new FrameLayout(context)).findViewById(R.id.cb_f)).isChecked());

		RouteAdapter routes = new RouteAdapter(context, Arrays.asList("湖滨南路", "仙岳路"));
		// RouteAdapter binds one string per row; the second lookup reuses the first row, so the
		// text must be replaced rather than kept.
		View first = routes.getView(0, null, new FrameLayout(context));
		assertEquals("湖滨南路", text(first, R.id.tv_route));
		assertEquals("仙岳路", text(routes.getView(1, first, new FrameLayout(context)), R.id.tv_route));
	}
}

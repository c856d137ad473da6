package com.fenvevia.location;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.fenvevia.Backend;
import com.prireren.activity.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanActivityTest {
	@Rule
	public Backend backend = new Backend();

	private RoutePlanActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.prireren.activity");
		intent.putExtra("url", backend.qita()).putExtra("cookies", "tok-zhang");
		return Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
	}

	@Test
	public void launcherOpensTheRouteScreen() {
		RoutePlanActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.simple_route_map));
		assertNotNull(activity.findViewById(R.id.eat_btn));
		assertNotNull(activity.findViewById(R.id.jpy_btn));
		assertNotNull(activity.findViewById(R.id.btn_navigate));
	}
}

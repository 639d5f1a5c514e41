package com.alralio.huiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alralio.huiming.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the main window starts on the home tab and the bottom bar switches the three tabs. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void bottomBarSwitchesTabs() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		settle();
		assertShown(activity, R.id.hot_activity_address, R.id.main_hot_activity_image);

		activity.findViewById(R.id.main_home_layout).performClick();
		settle();
		assertShown(activity, R.id.supermarket_shop_number, R.id.main_home_image);

		activity.findViewById(R.id.main_my_huimin_layout).performClick();
		settle();
		assertShown(activity, R.id.personal_name, R.id.main_my_huimin_image);

		activity.findViewById(R.id.main_hot_activity_layout).performClick();
		settle();
		assertShown(activity, R.id.hot_activity_address, R.id.main_hot_activity_image);
	}

	/** A recreated window (e.g. turned) marks its own tabs. */
	@Test
	public void recreatedWindowMarksItsTabs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		settle();
		activity.findViewById(R.id.main_my_huimin_layout).performClick();
		settle();
		assertTrue(activity.findViewById(R.id.main_my_huimin_image).isSelected());
	}

	/** Exactly one tab page is visible in the content frame: the one holding the given view. */
	private static void assertShown(MainActivity activity, int pageView, int image) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.main_content);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			View page = content.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE) {
				assertTrue(page.findViewById(pageView) != null);
				shown++;
			}
		}
		assertEquals(1, shown);
		for (int id : new int[] { R.id.main_hot_activity_image, R.id.main_home_image, R.id.main_my_huimin_image }) {
			assertEquals(id == image, activity.findViewById(id).isSelected());
		}
	}
}

/*
 * Launches MainActivity under Robolectric, lets the home page load, then lays out its window at a
 * fixed size and walks the view tree, printing each visible non-empty text and a one-line count
 * for each pager and list. It asserts nothing: the printed screen is its only output.
 */
package com.alralio.huiming;

import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alralio.huiming.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app in its host (Robolectric) against the backend stand-in, launches
 * MainActivity, lets the home page load and prints the texts its screen shows.
 * Run with: mvn -B test -Dtest=StartApp
 */
@Config(qualifiers = "w360dp-h1280dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		settle();
		settle();
		View root = activity.getWindow().getDecorView();
		// Forcing measure and layout at 1080 by 3840 pixels makes lists and pagers create their
		// child views, so print has rows to read.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3840, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 3840);
		System.out.println("==== screen of " + activity.getClass().getSimpleName() + " ====");
		print(root, "");
	}

	/**
	 * Visits views depth-first in child order, and each child gets the same indent, so the output
	 * is a flat list. A view that is not VISIBLE returns before any of its children are visited.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewPager) {
			System.out.println(indent + "[" + ((ViewPager) view).getAdapter().getCount() + " banner pictures]");
		} else if (view instanceof AbsListView) {
			System.out.println(indent + "[" + ((AbsListView) view).getCount() + " items:]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}

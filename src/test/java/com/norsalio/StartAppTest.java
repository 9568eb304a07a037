/*
 * Finds the launcher activity through the package manager, starts it under Robolectric and checks
 * that it is the guide pager with four pages. It then walks the window's view tree and prints
 * every visible, non-empty text.
 */
package com.norsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.view.MyViewpager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way the host does: the backend on this machine, then the launcher intent's
 * activity. Prints what its first screen shows (the README's start command runs this).
 */
@RunWith(AppTestRunner.class)
public class StartAppTest {
	@Test
	public void launcherShowsGuidePager() throws Exception {
		// The launcher is resolved from the manifest rather than named directly, so the class-name
		// check fails if another activity becomes the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norsalio.activity");
		assertEquals("com.norsalio.activity.GuiderActivity", launch.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the views are attached
		// and isShown() can report true.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		MyViewpager pager = (MyViewpager) activity.findViewById(R.id.guider);
		assertTrue(pager.isShown());
		assertEquals(4, pager.getAdapter().getCount());
		StringBuilder shown = new StringBuilder("GuiderActivity shows:");
		texts(activity.getWindow().getDecorView(), shown);
		System.out.println(shown);
	}

	/**
	 * Pre-order recursion: a view's own text is appended before its children's, each on a new
	 * indented line, so the printed order follows the layout tree.
	 */
	private static void texts(View view, StringBuilder out) {
		// Hidden or empty TextViews are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

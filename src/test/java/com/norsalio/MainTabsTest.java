package com.norsalio;

import static com.norsalio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.norsalio.activity.MainActivity;
import com.norsalio.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	@Before
	public void setUp() {
		playAnyMedia();
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> true);
		for (int id : new int[] { R.id.navigation_icon2, R.id.navigation_icon3, R.id.navigation_icon4, R.id.navigation_icon1 }) {
			((RadioButton) main.findViewById(id)).performClick();
			waitFor(() -> true);
			System.out.println("tab ok " + id);
		}
	}
}

package cn.com.pelrara.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Enters a plate the way a plate screen does: the screen holds an InputPlateView and a keyboard
 * container, calls initWork, the user taps the first box and then the keys of the plate keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class InputPlateViewTest {

	private Activity activity;
	private InputPlateView ipView;
	private LinearLayout llKeyboard;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		ipView = new InputPlateView(activity);
		llKeyboard = new LinearLayout(activity);
		llKeyboard.setVisibility(View.GONE);
		root.addView(ipView);
		root.addView(llKeyboard);
		activity.setContentView(root);
		ipView.initWork(activity, llKeyboard);
	}

	private void type(String... keys) {
		for (String key : keys) {
			View v = ipView.getKeyboard().findViewWithTag(key);
			assertNotNull("no key " + key, v);
			v.performClick();
		}
	}

	@Test
	public void ordinaryPlateIsReadBack() {
		ipView.getLl_car_num().getChildAt(0).performClick();
		assertEquals(View.VISIBLE, llKeyboard.getVisibility());

		type("苏", "D", "1", "2", "3", "4", "5");

		assertEquals("苏D12345", ipView.getPlate());
		// After the last box the keyboard closes.
		assertEquals(View.GONE, llKeyboard.getVisibility());
	}

	@Test
	public void backKeyClearsAndNewEnergyPlateHasEightBoxes() {
		ipView.getLl_car_num().getChildAt(0).performClick();
		type("苏", "D", "9");
		// The cursor is on the empty 4th box: the first back clears it and steps back, the
		// second clears the 9.
		type("back", "back");
		assertEquals("苏D", ipView.getPlate());

		ipView.getLl_plate_change().performClick();
		assertEquals(InputPlateView.PLATE_MODE_NEW_ENERGY, ipView.getPlateMode());
		assertEquals(8, ipView.getLl_car_num().getChildCount());

		ipView.getLl_car_num().getChildAt(2).performClick();
		type("D", "1", "2", "3", "4", "5");
		assertEquals("苏DD12345", ipView.getPlate());
	}

	@Test
	public void armedPolicePlateIsReadBackWhole() {
		ipView.setPlate("WJ苏12345");
		assertEquals("WJ苏12345", ipView.getPlate());
	}
}

/*
 * Drives the floating measuring panel through FloatingService under Robolectric and checks what
 * its taps and buttons do. The test runtime only records started services instead of running them.
 * So showPanel clicks the main screen's show button and runs the recorded intent into a built
 * service. panel then finds the shown panel among the views held by the shadow window manager.
 * showPanel, panel, tap and measureAndJump are public and static so the accessibility test can
 * reuse them to produce the intents it runs.
 */
package com.dorvefen.jumphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvefen.jumphelper.accesibility.MyAccessibility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingPanelTest
{
	/** The panel as the window manager holds it, or null while it is not shown. */
	public static View panel()
	{
		Context app = RuntimeEnvironment.getApplication();
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews())
		{
			// The panel is recognised by containing the working area, and the first such view is
			// returned, so other window views are skipped.
			if (view.findViewById(R.id.working_area) != null)
			{
				return view;
			}
		}
		return null;
	}

	/** Main screen's button3, then the FloatingService that it starts, as the system would run it. */
	public static ServiceController<FloatingService> showPanel() throws Exception
	{
		Activity main = MainActivityTest.launch().get();
		main.findViewById(R.id.button3).performClick();
		Intent show = shadowOf(main).getNextStartedService();
		return Robolectric.buildService(FloatingService.class, show).create().startCommand(0, 1);
	}

	public static void tap(View panel, int x, int y)
	{
		View area = panel.findViewById(R.id.working_area);
		// Down and up share one time and one position, so the area receives a tap with no
		// movement; each event is recycled once dispatched.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
		{
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			area.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** On the shown panel: taps at (100, 200) and (400, 600), factor 1.35, then the jump button; returns what it starts. */
	public static Intent measureAndJump()
	{
		// The two taps are 300 px apart in x and 400 px apart in y, so the panel measures a
		// distance of 500.
		tap(panel(), 100, 200);
		tap(panel(), 400, 600);
		((EditText) panel().findViewById(R.id.edit_param)).setText("1.35");
		panel().findViewById(R.id.action).performClick();
		// The jump intent is read from the application's recorded started services, where the
		// panel's click leaves it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void serviceShowsAndHidesPanel() throws Exception
	{
		ServiceController<FloatingService> service = showPanel();
		assertNotNull(panel());

		// An unknown action and a null intent both leave the panel shown. Only "hide" removes it,
		// and a second hide on an already hidden panel does not fail.
		service.withIntent(new Intent().putExtra("action", "other")).startCommand(0, 2);
		service.withIntent(null).startCommand(0, 3);
		assertNotNull(panel());

		Intent hide = new Intent().putExtra("action", "hide");
		service.withIntent(hide).startCommand(0, 4);
		assertNull(panel());
		service.withIntent(hide).startCommand(0, 5);
		assertNull(panel());
	}

	@Test
	public void tapsMeasureDistance() throws Exception
	{
		showPanel();
		View panel = panel();
		TextView text = panel.findViewById(R.id.text);
		tap(panel, 100, 200);
		// The first tap places dot1 at the touch point, so its top margin equals the tap's y of
		// 200.
		assertEquals(200, ((RelativeLayout.LayoutParams) panel.findViewById(R.id.dot1).getLayoutParams()).topMargin);
		tap(panel, 400, 600);
		RelativeLayout.LayoutParams dot2 = (RelativeLayout.LayoutParams) panel.findViewById(R.id.dot2).getLayoutParams();
		assertEquals(400, dot2.leftMargin);
		assertEquals(600, dot2.topMargin);
		// The distance is the rounded straight line between the points: sqrt(300² + 400²) = 500.
		assertEquals("Start point : 100 200\nEnd point : 400 600\ndistance : 500", text.getText().toString());

		// A third tap starts a new pair.
		tap(panel, 400, 300);
		// The new tap replaces the start point and the old end is kept, so from (400, 300) to
		// (400, 600) the distance is 300.
		assertEquals("Start point : 400 300\nEnd point : 400 600\ndistance : 300", text.getText().toString());
	}

	@Test
	public void panelButtonsShowHideAndClose() throws Exception
	{
		showPanel();
		View panel = panel();
		int[] area = {R.id.working_area, R.id.dot1, R.id.dot2};
		// button2 hides the working area and both dots, button1 shows them again, and button3
		// removes the panel from the window manager.
		panel.findViewById(R.id.button2).performClick();
		for (int id : area)
		{
			assertEquals(View.GONE, panel.findViewById(id).getVisibility());
		}
		panel.findViewById(R.id.button1).performClick();
		for (int id : area)
		{
			assertEquals(View.VISIBLE, panel.findViewById(id).getVisibility());
		}
		panel.findViewById(R.id.button3).performClick();
		assertNull(panel());
	}

	@Test
	public void jumpClosesPanelAndSendsDistanceAndFactor() throws Exception
	{
		showPanel();
		// Without a factor the panel stays and nothing is sent.
		panel().findViewById(R.id.action).performClick();
		assertNotNull(panel());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		Intent jump = measureAndJump();
		assertNull(panel());
		// The jump goes to the accessibility service with the distance as an int and the factor as
		// a double, and it carries no shrink extra.
		assertEquals(MyAccessibility.class.getName(), jump.getComponent().getClassName());
		assertEquals(500, jump.getIntExtra("ACTION_JUMP", -1));
		assertEquals(1.35, jump.getDoubleExtra("ACTION_JUMP_PARAM", 0), 0);
		assertFalse(jump.hasExtra("ACTION_SHRINK"));
	}

	@Test
	public void shrinkSendsShrinkAction() throws Exception
	{
		showPanel();
		// The shrink button needs no measured points: it sends ACTION_SHRINK with 1 straight away.
		panel().findViewById(R.id.button4).performClick();
		Intent shrink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyAccessibility.class.getName(), shrink.getComponent().getClassName());
		assertEquals(1, shrink.getIntExtra("ACTION_SHRINK", -1));
	}
}

/*
 * Tests the accessibility service that performs gestures: its manifest declaration, the press it
 * sends for a jump and the pinch it sends for a shrink. The intents come from FloatingPanelTest's
 * panel. Each is run into a built MyAccessibility as the system would, and the dispatched gestures
 * are read back from the Robolectric shadow. Every stroke starts 10 ms after dispatch. One end of
 * each stroke is exact and the other carries a random offset, checked by assertJitter.
 */
package com.dorvefen.jumphelper.accesibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.dorvefen.jumphelper.FloatingPanelTest;
import com.dorvefen.jumphelper.FloatingService;
import com.dorvefen.jumphelper.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccessibilityService;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** The intent that the panel's button sends, run into the service as the system would. */
	private List<ShadowAccessibilityService.GestureDispatch> runService(Intent intent)
	{
		assertEquals(MyAccessibility.class.getName(), intent.getComponent().getClassName());
		// Building, creating and starting the service with the intent stands in for the system
		// delivering it, so the gesture is dispatched during startCommand.
		MyAccessibility service = Robolectric.buildService(MyAccessibility.class, intent).create().startCommand(0, 1).get();
		return shadowOf(service).getGesturesDispatched();
	}

	/** Start x, start y, end x, end y of a stroke that starts 10 ms after dispatch and lasts duration ms. */
	private static float[] ends(GestureDescription.StrokeDescription stroke, long duration)
	{
		assertEquals(10, stroke.getStartTime());
		assertEquals(duration, stroke.getDuration());
		// Path.approximate returns flat (fraction, x, y) triples with an error of at most 0.5 px.
		// So indexes 1 and 2 hold the first point, and the last two values hold the final point.
		float[] points = stroke.getPath().approximate(0.5f);
		return new float[] {points[1], points[2], points[points.length - 2], points[points.length - 1]};
	}

	/** The random offset: 1 to 5 px right of or below the given point. */
	private static void assertJitter(float expected, float actual)
	{
		// The offset is one-sided: 1 to 5 px added, never subtracted.
		assertTrue(actual + " from " + expected, actual - expected >= 1 && actual - expected <= 5);
	}

	@Test
	public void declaredAsGestureService() throws Exception
	{
		Intent bind = new Intent("android.accessibilityservice.AccessibilityService").setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(MyAccessibility.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, found.get(0).serviceInfo.permission);
		AccessibilityServiceInfo info = new AccessibilityServiceInfo(found.get(0), app);
		// Exactly one service of this package answers the accessibility bind action. It must be
		// guarded by the bind permission, and its metadata must grant the gesture capability.
		assertTrue((info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES) != 0);

		MyAccessibility service = Robolectric.buildService(MyAccessibility.class).create().get();
		// The lifecycle callbacks on their own dispatch no gesture and start no service.
		service.onServiceConnected();
		service.onAccessibilityEvent(new AccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED));
		service.onInterrupt();
		assertTrue(shadowOf(service).getGesturesDispatched().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void jumpPressesThenShowsPanelAgain() throws Exception
	{
		ServiceController<FloatingService> floating = FloatingPanelTest.showPanel();
		List<ShadowAccessibilityService.GestureDispatch> gestures = runService(FloatingPanelTest.measureAndJump());
		assertEquals(1, gestures.size());
		GestureDescription press = gestures.get(0).description();
		assertEquals(1, press.getStrokeCount());
		// The press lasts 500 × 1.35 = 675 ms, the measured distance times the factor. It starts
		// exactly at (550, 1662) and ends within the jitter of that point, so it is a long press
		// in place.
		float[] ends = ends(press.getStroke(0), 675);
		assertEquals(550, ends[0], 0);
		assertEquals(1662, ends[1], 0);
		assertJitter(550, ends[2]);
		assertJitter(1662, ends[3]);

		// The request to show the panel again comes exactly 775 ms after dispatch: there is none
		// after 774 ms and one after a further 1 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(774));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent show = shadowOf(app).getNextStartedService();
		assertEquals(FloatingService.class.getName(), show.getComponent().getClassName());
		assertEquals("show", show.getStringExtra("action"));
		assertNull(FloatingPanelTest.panel());
		// The panel stays absent until the show intent is run into the same FloatingService
		// controller, because started services are only recorded.
		floating.withIntent(show).startCommand(0, 2);
		assertNotNull(FloatingPanelTest.panel());
	}

	@Test
	public void shrinkPinchesTwoFingersTogether() throws Exception
	{
		FloatingPanelTest.showPanel();
		FloatingPanelTest.panel().findViewById(R.id.button4).performClick();

		List<ShadowAccessibilityService.GestureDispatch> gestures = runService(shadowOf(app).getNextStartedService());
		assertEquals(1, gestures.size());
		GestureDescription pinch = gestures.get(0).description();
		assertEquals(2, pinch.getStrokeCount());
		// Stroke 0 moves from (240, 1277) by +150 in x and -150 in y, and stroke 1 moves from
		// (788, 828) by -150 and +150. The two fingers thus close toward each other along a
		// diagonal, with the starts jittered and the ends exact.
		float[][] expected = {{240, 1277, 390, 1127}, {788, 828, 638, 978}};
		for (int i = 0; i < 2; i++)
		{
			float[] ends = ends(pinch.getStroke(i), 500);
			assertJitter(expected[i][0], ends[0]);
			assertJitter(expected[i][1], ends[1]);
			assertEquals(expected[i][2], ends[2], 0);
			assertEquals(expected[i][3], ends[3], 0);
		}
	}
}

/*
 * Checks the main screen: that the launcher intent opens MainActivity inside App, that its buttons
 * follow the accessibility and overlay settings, and what each button and the link start. launch
 * resolves the activity from the manifest and is shared with FloatingPanelTest. The tests change
 * settings through Settings.Secure and ShadowSettings, then take the activity through pause and
 * resume before checking the buttons, so the resumed screen reflects the new values.
 */
package com.dorvefen.jumphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** Starts the app as a launcher does: the activity that the manifest's MAIN / LAUNCHER intent resolves to. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the resolved component, so the test follows whatever the
		// manifest declares as launcher. setup takes the activity through creation to a visible,
		// resumed state.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	private static void printScreen(View view)
	{
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			// Texts are printed in brackets, depth first, so the test log shows the visible screen
			// text in layout order.
			System.out.println("[" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printScreen(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Turns accessibility on with the given enabled services, as the system settings screen would. */
	private static void enableAccessibility(Activity main, String services)
	{
		// Both values are set: the global accessibility flag and the list of enabled services
		// written as package/class. The tests pass both the full and the short class form.
		Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
	}

	@Test
	public void startShowsMainScreen() throws Exception
	{
		Activity main = launch().get();
		System.out.println("Screen of " + main.getClass().getSimpleName() + ":");
		printScreen(main.getWindow().getDecorView());
		// The running application and the launched activity must be the app's own classes, not
		// just any Activity.
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertTrue(main instanceof MainActivity);
		for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.tv1})
		{
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
	}

	@Test
	public void buttonsFollowSettingsOnResume() throws Exception
	{
		ActivityController<? extends Activity> controller = launch();
		Activity main = controller.get();
		// With this package's service enabled and overlays allowed, both permission buttons are
		// gone after resume.
		enableAccessibility(main, "com.dorvefen.jumphelper/com.dorvefen.jumphelper.accesibility.MyAccessibility");
		ShadowSettings.setCanDrawOverlays(true);
		controller.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.button2).getVisibility());

		// Accessibility on, but only another package's service enabled.
		enableAccessibility(main, "com.example.other/.Service");
		// button1 shows again, so a service of another package does not count even while
		// accessibility is on.
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void accessibilityButtonOpensSettingsOnlyWhileDisabled() throws Exception
	{
		Activity main = launch().get();
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.button1).performClick();
		// While the service is not enabled, button1 opens the system accessibility settings. Once
		// the short package/.class form is enabled, the click starts nothing.
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadow.getNextStartedActivity().getAction());

		enableAccessibility(main, "com.dorvefen.jumphelper/.accesibility.MyAccessibility");
		main.findViewById(R.id.button1).performClick();
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void overlayButtonAsksForPermissionOnlyWhileMissing() throws Exception
	{
		Activity main = launch().get();
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.button2).performClick();
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		// The permission request names this package as data, is started for a result with code
		// 1234 and comes with a toast. Once overlays are allowed, the click shows only a different
		// toast.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
		assertEquals("package:com.dorvefen.jumphelper", request.intent.getDataString());
		assertEquals(1234, request.requestCode);
		assertEquals("当前无权限，请授权！", ShadowToast.getTextOfLatestToast());

		ShadowSettings.setCanDrawOverlays(true);
		main.findViewById(R.id.button2).performClick();
		assertEquals("已有权限", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivityForResult());
	}

	@Test
	public void showAndHideButtonsStartFloatingService() throws Exception
	{
		Activity main = launch().get();
		for (int id : new int[] {R.id.button3, R.id.button4})
		{
			main.findViewById(id).performClick();
			Intent started = shadowOf(main).getNextStartedService();
			assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
			// Both buttons target FloatingService; button3 sends the action "show" and button4
			// sends "hide".
			assertEquals(id == R.id.button3 ? "show" : "hide", started.getStringExtra("action"));
		}
	}

	@Test
	public void linkOpensWebsite() throws Exception
	{
		Activity main = launch().get();
		main.findViewById(R.id.tv1).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// The link opens the website through a view intent.
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://www.huluxia.com", started.getDataString());
	}
}

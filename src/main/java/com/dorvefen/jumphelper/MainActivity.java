/*
 * Entry screen that walks the user through two permissions and controls the floating panel. One
 * button opens accessibility settings while this package's service is not enabled, another
 * requests overlay permission, two send show and hide actions to FloatingService, and a text view
 * opens a web page. onResume re-checks both permissions and hides the buttons whose permission is
 * already granted, so coming back from a settings screen refreshes them; pause and resume are also
 * forwarded to AnalyticsManager.
 */
package com.dorvefen.jumphelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvefen.jumphelper.analytics.AnalyticsManager;

public class MainActivity extends AppCompatActivity
{

	/**
	 * The same code is compared in onActivityResult to pick out the overlay permission result.
	 */
	final public int requestCode = 1234;
	final public String tag = "MainActivity";

	Button accessibilityButton;
	Button overlayButton;
	Button showButton;
	Button hideButton;
	TextView linkView;

	/**
	 * Each permission button stays visible only while its permission is missing.
	 */
	private void updateButtonVisibility()
	{
		if (!isAccessibilityEnabled(this))
		{
			if (accessibilityButton != null)
			{
				accessibilityButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (accessibilityButton != null)
			{
				accessibilityButton.setVisibility(View.GONE);
			}
		}
		if(!Settings.canDrawOverlays(this))
		{
			if(overlayButton != null)
			{
				overlayButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(overlayButton != null)
			{
				overlayButton.setVisibility(View.GONE);
			}
		}
	}

	public boolean isAccessibilityEnabled(Context context)
	{
		// Stays 0 when the global setting is absent, which makes the method return false.
		int accessibilityEnabled = 0;

		try
		{
			accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
		}
		catch (Settings.SettingNotFoundException e)
		{
			Log.i(tag, e.getMessage());
		}
		if (accessibilityEnabled == 1)
		{
			String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null)
			{
				// Case-insensitive substring match, so any enabled service entry containing this
				// package name counts as enabled.
				return settingValue.toLowerCase().contains(context.getPackageName().toLowerCase());
			}
		}
		return false;
	}

	/**
	 *请求 overlays 类型窗口权限
	 */
	public void requestOverlayPermission()
	{
		if (!Settings.canDrawOverlays(this))
		{
			Toast.makeText(this, "当前无权限，请授权！", Toast.LENGTH_SHORT).show();
			// The "package:" URI opens the overlay setting for this app directly; the outcome
			// arrives in onActivityResult.
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
											  Uri.parse("package:" + getPackageName())),requestCode);
		}
		else
		{
			Toast.makeText(this, "已有权限", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only logs the grant; the button refresh happens in onResume, which runs when this
		// activity returns to the foreground.
		if (requestCode == this.requestCode)
		{
			if (Settings.canDrawOverlays(this))
			{
				Log.i(tag, "onActivityResult granted");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				// Built for every click but used only by the show and hide cases.
				Intent intent = new Intent(MainActivity.this, FloatingService.class);
				switch (view.getId())
				{
					case R.id.button1:
						// When the service is already enabled, the click does nothing.
						if (!isAccessibilityEnabled(MainActivity.this))
						{
							Intent settings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
							startActivity(settings);
						}
						break;
					case R.id.button2:
						requestOverlayPermission();
						break;

					case R.id.button3:
						intent.putExtra("action", "show");
						startService(intent);
						break;
					case R.id.button4:
						intent.putExtra("action", "hide");
						startService(intent);
						break;
					case R.id.tv1:
						Intent browser = new Intent(Intent.ACTION_VIEW,
													Uri.parse("https://www.huluxia.com"));
						startActivity(browser);
						break;
				}
			}

		};
		this.accessibilityButton = findViewById(R.id.button1);
		this.overlayButton = findViewById(R.id.button2);
		this.showButton = findViewById(R.id.button3);
		this.hideButton = findViewById(R.id.button4);
		this.linkView = findViewById(R.id.tv1);

		this.accessibilityButton.setOnClickListener(listener);
		this.overlayButton.setOnClickListener(listener);
		this.showButton.setOnClickListener(listener);
		this.hideButton.setOnClickListener(listener);
		this.linkView.setOnClickListener(listener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AnalyticsManager.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AnalyticsManager.onResume(this);
		updateButtonVisibility();
	}

}

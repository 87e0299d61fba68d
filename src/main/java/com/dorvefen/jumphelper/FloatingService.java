/*
 * Hosts the floating panel: it builds one FloatingView when the service is created, then shows or
 * hides it according to the "action" string extra of each start intent.
 */
package com.dorvefen.jumphelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FloatingService extends Service
{
	private FloatingView floatingView;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		floatingView = new FloatingView(FloatingService.this);
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		// A restarted service may be handed a null intent, and any action other than "show" or
		// "hide" leaves the panel as it is.
		if (intent != null)
		{
			String action = intent.getStringExtra("action");
			if("show".equals(action))
			{
				floatingView.show();
			}
			else if("hide".equals(action))
			{
				floatingView.hide();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}



}

/*
 * Keeps itself in a static field when created, then hands itself to the analytics classes: it
 * first fetches a manager instance, then calls both init methods.
 */
package com.dorvefen.jumphelper;

import android.app.Application;

import com.dorvefen.jumphelper.analytics.AnalyticsManager;
import com.dorvefen.jumphelper.analytics.AnalyticsStub;

public class App extends Application
{
	private static App instance;

	private AnalyticsManager analyticsManager;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		analyticsManager = AnalyticsManager.getInstance(this);
		AnalyticsManager.init(this);
		AnalyticsStub.init(this);
	}

}

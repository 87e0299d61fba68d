/*
 * Process-wide singleton wrapping the system WindowManager so FloatingView can attach and detach
 * its overlay; both operations catch any exception, print it and return false instead of throwing.
 */
package com.dorvefen.jumphelper;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class OverlayManager
{

	private static OverlayManager instance;
	private WindowManager windowManager;
	private Context context;

	private OverlayManager(Context context)
	{
		this.context = context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static OverlayManager getInstance(Context context)
	{
		if(instance == null)
		{
			// The first caller's context is kept for the life of the process; FloatingView passes
			// the application context.
			instance = new OverlayManager(context);
		}
		return instance;
	}

	protected boolean removeView(View view)
	{
		boolean result = true;
		try
		{
			windowManager.removeView(view);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	protected boolean addView(View view, WindowManager.LayoutParams params)
	{
		boolean result = true;
		try
		{
			windowManager.addView(view, params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}

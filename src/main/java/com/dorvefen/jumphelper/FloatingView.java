/*
 * Draws an overlay panel where the user taps two points on a working area, shows their
 * straight-line distance, and passes that distance and a typed number to the accessibility
 * service. Touches flow from touchListener to recordPoint, which alternates between start and end
 * point, moves the two dot markers and recomputes distance; startJump later reads that distance.
 * show and hide attach and detach rootView through the shared OverlayManager, and show builds
 * fresh window parameters on every call.
 */
package com.dorvefen.jumphelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvefen.jumphelper.accesibility.MyAccessibility;

public class FloatingView extends FrameLayout
{

	//应用环境
	private Context appContext;
	/**
	 * The inflated layout is what show and hide attach to the window; this FrameLayout itself is
	 * never added.
	 */
	private View rootView;

	private Button showAreaButton;
	private Button hideAreaButton;
	private Button closeButton;
	private Button startButton;
	private Button shrinkButton;
	private View workingArea;
	private TextView infoView;
	private EditText paramInput;

	//两个点的显示位置标志
	private View dot1View;
	private View dot2View;
	private View controlPanel;

	private WindowManager.LayoutParams layoutParams;

	//起点位置 x,y
	private int downX;
	private int downY;
	//终点位置 x,y
	private int upX;
	private int upY;

	//第一二个点标志
	private int pointState = 0;
	//两点间距离
	private int distance;
	private StringBuilder infoText;
	//悬浮窗纵向位置
	private int yOffset = 0;
	//面板的top
	private int panelTop = 0;

	private OverlayManager overlayManager;

	public FloatingView(Context context)
	{
		super(context);
		this.appContext = context.getApplicationContext();
		this.rootView = LayoutInflater.from(context).inflate(R.layout.floating_view, null);

		showAreaButton = rootView.findViewById(R.id.button1);
		hideAreaButton = rootView.findViewById(R.id.button2);
		closeButton = rootView.findViewById(R.id.button3);
		startButton = rootView.findViewById(R.id.action);
		shrinkButton = rootView.findViewById(R.id.button4);
		workingArea = rootView.findViewById(R.id.working_area);
		infoView = rootView.findViewById(R.id.text);
		paramInput = rootView.findViewById(R.id.edit_param);
		dot1View = rootView.findViewById(R.id.dot1);
		dot2View = rootView.findViewById(R.id.dot2);
		controlPanel = rootView.findViewById(R.id.control_panel);

		showAreaButton.setOnClickListener(clickListener);
		hideAreaButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		shrinkButton.setOnClickListener(clickListener);
		workingArea.setOnTouchListener(touchListener);

		// The same OverlayManager instance is shared with every other caller in the process.
		overlayManager = OverlayManager.getInstance(this.appContext);

	}

	private void recordPoint(int x, int y)
	{
		panelTop = this.rootView.getTop();
		Log.d("differ", "showText " + panelTop);
		if (pointState == 0)
		{
			downX = x;
			downY = y;
			pointState++;
			//显示在对应的位置
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dot1View.getLayoutParams();
			// Margins are relative to the panel: a tap at raw (300, 800) with panelTop 100 places
			// the marker at left 300, top 700.
			params.setMargins(x, y - this.panelTop, 0, 0);
		}
		else
		{
			upX = x;
			upY = y;
			pointState = 0;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dot2View.getLayoutParams();
			params.setMargins(x, y - this.panelTop, 0, 0);
		}

		this.infoText = new StringBuilder();
		this.infoText.append("Start point : " + this.downX + " " + this.downY).append("\n");
		this.infoText.append("End point : " + this.upX + " " + this.upY).append("\n");
		//距离
		distance = (int) Math.sqrt((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY));

		this.infoText.append("distance : " + distance);
		Log.d("Floating", "s = " + this.infoText.toString());
		this.infoView.setText(this.infoText.toString());
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.button1:
					workingArea.setVisibility(View.VISIBLE);
					dot1View.setVisibility(View.VISIBLE);
					dot2View.setVisibility(View.VISIBLE);
					break;
				case R.id.button2:
					workingArea.setVisibility(View.GONE);
					dot1View.setVisibility(View.GONE);
					dot2View.setVisibility(View.GONE);
					break;
				case R.id.button3:
					hide();
					break;
				case R.id.button4:
					startShrink();
					break;
				case R.id.action:
					Log.d("Floating", "click action");
					startJump();
					break;
			}
		}


	};

	/**
	 * Only the lift position is recorded: the ACTION_DOWN values are overwritten at ACTION_UP
	 * before recordPoint runs.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		//记录触摸位置的 x,y
		private int x;
		private int y;

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			Log.d("Floating", "onTouch");
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					//每一次按下屏幕时，记录位置
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					Log.d("Floating", "onTouch ACTION_DOWN " + x);
					break;
				case MotionEvent.ACTION_UP:
					Log.d("Floating", "onTouch ACTION_UP " + x);
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					recordPoint(x, y);
					break;
			}
			// Returning true on ACTION_DOWN is what makes the view receive the later ACTION_UP for
			// the same gesture.
			return true;
		}
	};

	private void startJump()
	{
		//隐藏操作面板
		hide();
		// The panel is hidden before parsing, so an empty or non-numeric entry, which makes
		// parseDouble throw, must bring it back.
		double param;
		//获取参数
		try
		{
			param = Double.parseDouble(paramInput.getText().toString());
		}
		catch (NumberFormatException e)
		{
			//参数无效时恢复面板，不启动服务
			show();
			return;
		}

		//启动无障碍服务
		Intent intent = new Intent(appContext, MyAccessibility.class);
		// The distance goes as an int extra and the parameter as a double extra, both read by the
		// accessibility service.
		intent.putExtra("ACTION_JUMP",distance);
		intent.putExtra("ACTION_JUMP_PARAM", param);
		appContext.startService(intent);
	}

	private void startShrink()
	{
		//启动无障碍服务
		Intent intent = new Intent(appContext, MyAccessibility.class);
		// Only the presence of this extra is meaningful here; the value is a fixed 1.
		intent.putExtra("ACTION_SHRINK",1);
		appContext.startService(intent);
	}

	public void show()
	{
		// Anchored at the top-left corner with x 0 and y yOffset, spanning the full width and only
		// as tall as its content.
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = yOffset;
		// From API 26 on, apps must use TYPE_APPLICATION_OVERLAY for such windows; older releases
		// use TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{

			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		else
		{
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		
		layoutParams.format = PixelFormat.RGBA_8888;

		// NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
			| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
			| WindowManager.LayoutParams.FLAG_FULLSCREEN
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// If adding fails, for instance because the view is already attached, OverlayManager
		// swallows the error and the dots are still made visible.
		overlayManager.addView(rootView, layoutParams);
		dot1View.setVisibility(View.VISIBLE);
		dot2View.setVisibility(View.VISIBLE);
	}

	public void hide()
	{

		// Removing a view that is not attached is also caught inside OverlayManager, so hide can
		// be called repeatedly.
		overlayManager.removeView(rootView);
		dot1View.setVisibility(View.GONE);
		dot2View.setVisibility(View.GONE);
	}
}

package com.dorvefen.jumphelper.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.dorvefen.jumphelper.FloatingService;

import java.util.Random;

public class MyAccessibility extends AccessibilityService {

  private String lastText = "";
  private String targetPackage = "com.nianticproject.ingress";

  private void showFloatingWindow(){
    Intent intent = new Intent(MyAccessibility.this, FloatingService.class);
    intent.putExtra("action", "show");
    startService(intent);
  }


  private Handler handler = new Handler();

  private int stateIdle = 0;
  private int stateJump = 1;
  private int stateShrink = 2;

  private int state = stateIdle;

  private int counter = 0;


  /**
   * Press length is distance times factor, e.g. 400 × 1.35 = 540 ms; the fraction is truncated to
   * whole milliseconds.
   */
  private void scheduleJump(final double factor,int distance){
    double time = distance * factor;
    Log.d("MyAccessibility", "time = " + time);
    pressAt(new Point(550,1662),(long) time);
    //按压结束100毫秒后显示浮窗
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showFloatingWindow();
      }
    },(long) (100 + time));
  }


  private void onGestureFinished(boolean successfullyDispatched){
  }



  private boolean pressAt(Point startLocation,long duration){
    Log.d("MyAccessibility", "pressLocation");
    boolean result = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
      Path path = new Path();
      path.moveTo(startLocation.x, startLocation.y);
      // nextInt(5) yields 0..4, so each offset is 1..5 px and never zero or negative.
      int randomDiffX = 5 - new Random().nextInt(5);
      int randomDiffY = 5 - new Random().nextInt(5);
      Log.d("MyAccessibility", "pressLocation randomDiff = " + randomDiffX + "," + randomDiffY);
      path.lineTo(startLocation.x + randomDiffX, startLocation.y + randomDiffY);
      // Stroke starts 10 ms after dispatch; a duration of zero or less makes StrokeDescription
      // throw, so factor must keep the time positive.
      GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(
              path, 10,
              duration);
      gestureBuilder.addStroke(stroke);
      // True only means the gesture was accepted; the outcome arrives in the callback, on the main
      // thread since no handler is passed.
      result = dispatchGesture(gestureBuilder.build(), new GestureResultCallback() {
        @Override
        public void onCancelled(GestureDescription gestureDescription) {
          super.onCancelled(gestureDescription);
          Log.d("MyAccessibility", "onCancelled ");
          onGestureFinished(false);
        }

        @Override
        public void onCompleted(GestureDescription gestureDescription) {
          super.onCompleted(gestureDescription);
          Log.d("MyAccessibility", "onCompleted " + state);
          onGestureFinished(true);
        }
      }, null);
    } else {
      Log.e("MyAccessibility", Build.VERSION.SDK_INT+"should >= Build.VERSION_CODES.N");
    }
    Log.d("MyAccessibility", "Was it dispatched " + result);
    return result;
  }


  private boolean simulateShrink(Point startLocationLeft,Point startLocationRight){
    Log.d("MyAccessibility", "simulateShrink");
    boolean result = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
      Path pathLeft = new Path();
      int randomDiffX = 5 - new Random().nextInt(5);
      int randomDiffY = 5 - new Random().nextInt(5);
      // Only the start points are jittered; the end points are fixed offsets.
      pathLeft.moveTo(startLocationLeft.x + randomDiffX, startLocationLeft.y + randomDiffY);
      Log.d("MyAccessibility", "pressLocation randomDiff = " + randomDiffX + "," + randomDiffY);
      Log.d("MyAccessibility", "pressLocation lineTo = " + (startLocationLeft.x + 150) + "," + (startLocationLeft.y - 150));
      // (240,1277) moves up-right to (390,1127) while (788,828) moves down-left to (638,978), so
      // the two fingers converge.
      pathLeft.lineTo(startLocationLeft.x + 150, startLocationLeft.y - 150);

      Path pathRight = new Path();
      randomDiffX = 5 - new Random().nextInt(5);
      randomDiffY = 5 - new Random().nextInt(5);
      pathRight.moveTo(startLocationRight.x + randomDiffX, startLocationRight.y + randomDiffY);
      Log.d("MyAccessibility", "pressLocation randomDiff = " + randomDiffX + "," + randomDiffY);
      pathRight.lineTo(startLocationRight.x - 150, startLocationRight.y + 150);
      // Both strokes share the same 10 ms start and 500 ms length, so they run at the same time.
      GestureDescription.StrokeDescription strokeLeft = new GestureDescription.StrokeDescription(
              pathLeft, 10,
              500);
      GestureDescription.StrokeDescription strokeRight = new GestureDescription.StrokeDescription(
              pathRight, 10,
              500);
      gestureBuilder.addStroke(strokeLeft);
      gestureBuilder.addStroke(strokeRight);
      result = dispatchGesture(gestureBuilder.build(), new GestureResultCallback() {
        @Override
        public void onCancelled(GestureDescription gestureDescription) {
          super.onCancelled(gestureDescription);
          Log.d("MyAccessibility", "onCancelled ");
          onGestureFinished(false);
        }

        @Override
        public void onCompleted(GestureDescription gestureDescription) {
          super.onCompleted(gestureDescription);
          Log.d("MyAccessibility", "onCompleted " + state);
          onGestureFinished(true);
        }
      }, null);
    } else {
      Log.e("MyAccessibility", Build.VERSION.SDK_INT+"should >= Build.VERSION_CODES.N");
    }
    Log.d("MyAccessibility", "Was it dispatched " + result);
    return result;
  }

  @SuppressLint("NewApi")
  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
    switch (event.getEventType()){
      default:
        return;
    }
  }

  @Override
  public void onInterrupt() {
    Log.i("MyAccessibility", "onInterrupt");
  }

  @Override
  protected void onServiceConnected() {
    Log.i("MyAccessibility", "config success! " + Build.VERSION.SDK_INT);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if(intent != null){
      int distanceJump = intent.getIntExtra("ACTION_JUMP",-1);
      double factor = intent.getDoubleExtra("ACTION_JUMP_PARAM",1);
      int distanceShrink = intent.getIntExtra("ACTION_SHRINK",-1);
      Log.d("MyAccessibility", "onStartCommand distance " +distanceJump);
      // Missing extras default to -1 and are skipped; both gestures are dispatched if both are
      // set.
      if (distanceJump > 0){
        scheduleJump(factor,distanceJump);
      }
      if(distanceShrink > 0){
        simulateShrink(new Point(240,  1277),new Point(788,  828));
      }

    }
    return super.onStartCommand(intent, flags, startId);
  }
}

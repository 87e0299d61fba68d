package com.dorvefen.jumphelper.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Static Umeng wrapper; the singleton instance holds no state, so callers use the static methods.
 */
public class AnalyticsManager {


  private AnalyticsManager(Context context) {

  }

  public static void init(Context context){
    UMConfigure.init(context,UMConfigure.DEVICE_TYPE_PHONE,"");
    Log.d("AnalyticsManager", "init");
  }

  public static void onResume(Context context){
      Log.d("AnalyticsManager", "onResume ");
      // Pair with onPause from the same screen so Umeng can bound each session.
      MobclickAgent.onResume(context);
  }

  public static void onPause(Context context){
      Log.d("AnalyticsManager", "onPause ");
    MobclickAgent.onPause(context);
  }

  private static AnalyticsManager instance;
  public static AnalyticsManager getInstance(Context context) {
    // Class lock makes lazy creation happen once across threads; the context is ignored.
    synchronized (AnalyticsManager.class) {
      if (instance == null) {
        instance = new AnalyticsManager(context);
      }
    }
    return instance;
  }
}

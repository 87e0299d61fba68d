package com.dorvefen.jumphelper.analytics;

import android.content.Context;

public class AnalyticsStub {

  /**
   * Does nothing; mirrors AnalyticsManager.init's signature so either can be called.
   */
  public static void init(Context context){
  }
}

package com.obrania.homebutton.touchcontrol.backbutton.app;

import android.app.Application;
import android.content.Context;

import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;
import com.stats.agent.StatsAgent;
import com.tencent.bugly.crashreport.CrashReport;

import braremex.arthas.BoostManager;
import braremex.sageras.EventListener;

public class SpriteApp extends Application implements EventListener {

  @Override public void onCreate() {
    super.onCreate();

    // initialize ads
    initAds();

    // exit the process when the thread that started the app crashes
    final long threadId = Thread.currentThread().getId();
    // Only a crash on the thread that ran onCreate ends the process, with status 0. Exceptions on
    // other threads are passed on to the previous default handler.
    if (exitOnCrash) {
      final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override public void uncaughtException(Thread t, Throwable e) {
          if (threadId == t.getId()) {
            System.exit(0);
          } else if (previous != null) {
            previous.uncaughtException(t, e);
          }
        }
      });
    }

    // initialize crash report
    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

    // start services
    AppUtils.startSpriteService(getApplicationContext());
  }

  /**
   * whether the process exits when the main thread crashes
   */
  static boolean exitOnCrash = true;

  private void initAds() {
    // The listener is set before init, so events raised during init already reach onEvent.
    braremex.sageras.BoostManager.setEventListener(this);
    BoostManager.init(getApplicationContext(), false,
        "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2");

    braremex.sageras.BoostManager.startCornerstone(getApplicationContext());
    braremex.sageras.BoostManager.setBoostEnabled(getApplicationContext(), true);
  }

  @Override public void onEvent(Context context, String eventName) {
    StatsAgent.trackEvent(context, eventName);
  }
}

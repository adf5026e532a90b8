/*
 * Application subclass that adds nothing to CrashApplication's onCreate.
 */
package com.obtario.hzdlm.sdk44755;

import com.belvotia.application.CrashApplication;

public class MyCrashApplication extends CrashApplication {

  @Override
  public void onCreate() {
    super.onCreate();
  }
}

package com.velrorio

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.github.kevinejohn.keyevent.KeyEventModule
import com.reactnative.googlecast.api.RNGCCastContext

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

/**
 * Hosts the React Native root component and forwards key events to KeyEventModule.
 */
class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // The splash screen is registered before super.onCreate so it is in place when the activity is
    // created.
    SplashScreenManager.registerOnActivity(this)
    // Saved state is not passed on, so after the system recreates the activity the React views
    // start fresh.
    super.onCreate(null)
    // Sets up the shared Cast context with this activity once it is created.
    RNGCCastContext.getSharedInstance(this)
  }
  
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(this, true, object : DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled){})

  override fun onBackPressed() {
    Log.d("MainActivity", "onBackPressed called - SDK: ${Build.VERSION.SDK_INT}")
    // Always call super to allow UI back navigation first
    super.onBackPressed()
  }

  override fun invokeDefaultOnBackPressed() {
    // Only override for SDK 30 and below; use default behavior for SDK 31+
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // On API 30 and below, back at the task root sends the task to the background instead of
      // finishing it. moveTaskToBack returns false if the task was not moved; the default handling
      // then runs.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // Every key press is forwarded first. The module may not exist yet, so the safe call skips it.
    KeyEventModule.getInstance()?.onKeyDownEvent(keyCode, event)

    // Media keys are always reported as handled, whatever super returns.
    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
        keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ||
        keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
      super.onKeyDown(keyCode, event)
      return true
    }

    return super.onKeyDown(keyCode, event)
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
    val keyEventModule = KeyEventModule.getInstance()
    if (keyEventModule != null) {
      keyEventModule.onKeyUpEvent(keyCode, event)
    } else {
      Log.e("MainActivity", "KeyEventModule is null")
    }
    return super.onKeyUp(keyCode, event)
  }
}

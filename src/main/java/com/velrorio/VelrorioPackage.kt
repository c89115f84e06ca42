/*
 * Hands React Native the app's own native pieces: one AppLauncherModule and one
 * TouchableFocusViewManager, each newly built on the given ReactApplicationContext whenever React
 * Native asks.
 */
package com.velrorio

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's own native module and view manager, handed to React Native by MainApplication.
 */
class VelrorioPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(AppLauncherModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      listOf(TouchableFocusViewManager(reactContext))
}

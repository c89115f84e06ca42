/*
 * Builds the React Native host the app runs on and prepares the native runtime when the process
 * starts. The ReactNativeHost object supplies the package list, the JS entry module and the build
 * flags, and reactHost is built from that same host for the new architecture. onCreate sets the
 * release level and the edge-to-edge flag, then starts SoLoader, and only after that loads the
 * new-architecture native code.
 */
package com.velrorio

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.views.view.setEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import com.github.kevinejohn.keyevent.KeyEventPackage

/**
 * The Application that Android starts first. It starts React Native and hands it the packages
 * whose modules and views the JavaScript side uses.
 */
@Suppress("DEPRECATION")
class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        // React Native's core modules, then KeyEventPackage, which creates the KeyEventModule
        // instance that MainActivity forwards key events to, then the app's own package.
        override fun getPackages(): List<ReactPackage> =
            listOf(MainReactPackage(), KeyEventPackage(), VelrorioPackage())

        // Path of the JS entry module requested from Metro, the bundler an Expo project runs.
        override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

        // Developer support, such as the dev menu and loading JS from Metro, is turned on only in
        // debug builds.
        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

        override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED

        override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
      }

  /**
   * Built from reactNativeHost, so the new-architecture host gets the same packages and entry
   * module.
   */
  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // valueOf throws IllegalArgumentException for any name that is no ReleaseLevel constant, so
    // such a build value falls back to STABLE. Lowercase build values still match because they are
    // uppercased first.
    DefaultNewArchitectureEntryPoint.releaseLevel =
        try {
          ReleaseLevel.valueOf(BuildConfig.REACT_NATIVE_RELEASE_LEVEL.uppercase())
        } catch (e: IllegalArgumentException) {
          ReleaseLevel.STABLE
        }
    if (BuildConfig.IS_EDGE_TO_EDGE_ENABLED) {
      setEdgeToEdgeFeatureFlagOn()
    }
    // SoLoader must be initialised before any native library loads, so it comes ahead of
    // DefaultNewArchitectureEntryPoint.load().
    SoLoader.init(this, OpenSourceMergedSoMapping)
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      DefaultNewArchitectureEntryPoint.load()
    }
  }
}

/*
 * Checks that MainApplication's host lists KeyEventPackage and exactly one VelrorioPackage, and
 * that VelrorioPackage gives out the module and the view under the names JavaScript looks them up
 * by. MainApplication is only constructed, never created, so the native setup in onCreate doesn't
 * run.
 */
package com.velrorio

import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.github.kevinejohn.keyevent.KeyEventPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  @Test
  @Suppress("DEPRECATION", "UNCHECKED_CAST")
  fun theHostsPackagesHandOutTheModuleAndTheView() {
    val host = MainApplication().reactNativeHost
    // getPackages is protected: React Native calls it when it builds the instance.
    val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
        .apply { isAccessible = true }.invoke(host) as List<ReactPackage>
    val context = BridgeReactContext(RuntimeEnvironment.getApplication())

    // KeyEventPackage creates the KeyEventModule that MainActivity forwards key events to.
    assertTrue(packages.any { it is KeyEventPackage })
    val own = packages.filterIsInstance<VelrorioPackage>().single()
    // JavaScript finds the module and the view by these names, so renaming either one breaks its
    // lookup from JS.
    assertEquals(listOf("AppLauncherModule"), own.createNativeModules(context).map { it.name })
    assertEquals(listOf("TouchableFocusView"), own.createViewManagers(context).map { it.name })
  }
}

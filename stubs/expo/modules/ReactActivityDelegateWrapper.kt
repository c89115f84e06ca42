// Stand-in for Expo's ReactActivityDelegateWrapper. Expo's Android side is built by Expo's own
// Gradle tooling, which this Maven build can't run. This stand-in hands every call that
// ReactActivity makes on its delegate on to the wrapped delegate, so React Native does the work.
@file:Suppress("DEPRECATION")

package expo.modules

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.modules.core.PermissionListener

class ReactActivityDelegateWrapper(
    activity: ReactActivity,
    isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {

  // These three are protected in ReactActivityDelegate, so another instance's can only be reached
  // by reflection.
  private fun callDelegate(name: String, vararg args: String): Any? =
      ReactActivityDelegate::class.java
          .getDeclaredMethod(name, *args.map { String::class.java }.toTypedArray())
          .apply { isAccessible = true }
          .invoke(delegate, *args)

  override fun getReactNativeHost(): ReactNativeHost = callDelegate("getReactNativeHost") as ReactNativeHost

  override fun getReactDelegate(): ReactDelegate? = callDelegate("getReactDelegate") as ReactDelegate?

  override fun loadApp(appKey: String?) {
    callDelegate("loadApp", appKey ?: return)
  }

  override fun getReactHost(): ReactHost? = delegate.reactHost

  override fun getReactInstanceManager(): ReactInstanceManager = delegate.reactInstanceManager

  /**
   * Only forwards to the wrapped delegate. Expo's wrapper also calls the
   * ReactActivityLifecycleListeners of installed Expo modules around these lifecycle calls.
   */
  override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

  override fun onPause() = delegate.onPause()

  override fun onResume() = delegate.onResume()

  override fun onDestroy() = delegate.onDestroy()

  override fun onUserLeaveHint() = delegate.onUserLeaveHint()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
      delegate.onActivityResult(requestCode, resultCode, data)

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = delegate.onKeyDown(keyCode, event)

  override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = delegate.onKeyUp(keyCode, event)

  override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean =
      delegate.onKeyLongPress(keyCode, event)

  override fun onBackPressed(): Boolean = delegate.onBackPressed()

  override fun onNewIntent(intent: Intent?): Boolean = delegate.onNewIntent(intent)

  override fun onWindowFocusChanged(hasFocus: Boolean) = delegate.onWindowFocusChanged(hasFocus)

  override fun onConfigurationChanged(newConfig: Configuration) =
      delegate.onConfigurationChanged(newConfig)

  override fun requestPermissions(
      permissions: Array<String>,
      requestCode: Int,
      listener: PermissionListener?
  ) = delegate.requestPermissions(permissions, requestCode, listener)

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray
  ) = delegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
}

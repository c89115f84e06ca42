// Stand-in for Expo's splash screen, which Expo's own Gradle tooling builds. It does nothing: the
// activity's launch theme (Theme.App.SplashScreen) is what shows until React Native draws.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  /**
   * Empty here, unlike Expo's, which installs the splash screen.
   */
  fun registerOnActivity(activity: Activity) {
    // Nothing to register without Expo's splash screen.
  }
}

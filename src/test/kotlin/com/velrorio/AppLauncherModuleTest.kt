/*
 * Checks AppLauncherModule's promise-based queries and launches against Robolectric's package
 * manager. Each test installs packages and, where launching matters, activities with MAIN intent
 * filters. It then calls a module method with a mocked Promise and reads back the single value the
 * promise was resolved with. Arguments is statically mocked in setUp and released in tearDown, so
 * its array and map factories return Java-only collections that the JVM can build.
 */
package com.velrorio

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Configuration
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.MockedStatic
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.mockito.Mockito.verifyNoMoreInteractions
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLauncherModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val packageManager = shadowOf(app.packageManager)
  private lateinit var arguments: MockedStatic<Arguments>
  private lateinit var module: AppLauncherModule

  @Before
  fun setUp() {
    // Arguments builds native arrays and maps; on the JVM they are the Java-only ones.
    arguments = mockStatic(Arguments::class.java)
    arguments.`when`<Any> { Arguments.createArray() }.thenAnswer { JavaOnlyArray() }
    arguments.`when`<Any> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
    // The module is taken from VelrorioPackage, so every test also requires the package to create
    // exactly one native module, an AppLauncherModule.
    module = VelrorioPackage().createNativeModules(BridgeReactContext(app)).single() as AppLauncherModule
  }

  /**
   * The static mock must be closed, or the next test's mockStatic on Arguments fails because a
   * static mock is still registered on this thread.
   */
  @After
  fun tearDown() = arguments.close()

  /**
   * The package is installed with no activities, so it exists but has nothing to launch until
   * addActivity gives it one.
   */
  private fun install(packageName: String, label: String) {
    packageManager.installPackage(PackageInfo().apply {
      this.packageName = packageName
      applicationInfo = ApplicationInfo().apply {
        this.packageName = packageName
        nonLocalizedLabel = label
      }
    })
  }

  /** Gives the package an activity that answers MAIN with the given category. */
  private fun addActivity(packageName: String, name: String, category: String): ComponentName {
    val component = ComponentName(packageName, name)
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
      addCategory(category)
      addCategory(Intent.CATEGORY_DEFAULT)
    })
    return component
  }

  /**
   * Fails unless the promise got exactly one resolve and nothing else, so a reject or a second
   * call also fails the test.
   */
  private fun resolvedWith(promise: Promise): Any? {
    val value = ArgumentCaptor.forClass(Any::class.java)
    verify(promise).resolve(value.capture())
    verifyNoMoreInteractions(promise)
    return value.value
  }

  private fun call(method: (Promise) -> Unit): Any? = mock(Promise::class.java).let { method(it); resolvedWith(it) }

  /**
   * Tests that call this expect the module to take its television path.
   */
  private fun onTv() {
    app.resources.configuration.uiMode =
        Configuration.UI_MODE_TYPE_TELEVISION or Configuration.UI_MODE_NIGHT_NO
  }

  @Test
  fun getAllInstalledPackagesListsTheInstalledPackages() {
    install("com.example.movies", "Movie Box")
    val names = (call(module::getAllInstalledPackages) as ReadableArray).toArrayList()
    assertTrue(names.contains("com.example.movies"))
  }

  @Test
  fun findPackagesByKeywordMatchesLabelOrPackageNameIgnoringCase() {
    install("com.example.movies", "Movie Box")
    install("org.sample.radio", "Tune In")

    val byLabel = (call { module.findPackagesByKeyword("mOVIE b", it) } as ReadableArray).toArrayList()
    assertEquals(listOf(JavaOnlyMap.of("packageName", "com.example.movies", "appName", "Movie Box")), byLabel)

    val byName = (call { module.findPackagesByKeyword("SAMPLE", it) } as ReadableArray).toArrayList()
    assertEquals(listOf(JavaOnlyMap.of("packageName", "org.sample.radio", "appName", "Tune In")), byName)

    // An empty keyword is expected to match every installed package, so the result size equals the
    // package manager's whole list.
    val all = (call { module.findPackagesByKeyword("", it) } as ReadableArray).toArrayList()
    assertEquals(app.packageManager.getInstalledPackages(0).size, all.size)
  }

  @Test
  fun isAppInstalledAnswersTrueOrFalse() {
    install("com.example.movies", "Movie Box")
    assertEquals(true, call { module.isAppInstalled("com.example.movies", it) })
    assertEquals(false, call { module.isAppInstalled("com.example.missing", it) })
  }

  @Test
  fun openAppOnAPhoneStartsTheLaunchIntent() {
    install("com.example.movies", "Movie Box")
    val main = addActivity("com.example.movies", "com.example.movies.Main", Intent.CATEGORY_LAUNCHER)

    assertEquals(true, call { module.openApp("com.example.movies", it) })
    val started = shadowOf(app).nextStartedActivity
    assertEquals(main, started.component)
    // Only the NEW_TASK bit is tested, so other flags may be set as well.
    assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
  }

  @Test
  fun openAppOnATvStartsTheLeanbackLauncherFirst() {
    onTv()
    install("com.example.movies", "Movie Box")
    addActivity("com.example.movies", "com.example.movies.Main", Intent.CATEGORY_LAUNCHER)
    // The app has both a phone launcher and a leanback activity, so the checks below show that the
    // leanback one wins on a TV.
    addActivity("com.example.movies", "com.example.movies.Tv", Intent.CATEGORY_LEANBACK_LAUNCHER)

    assertEquals(true, call { module.openApp("com.example.movies", it) })
    val started = shadowOf(app).nextStartedActivity
    assertTrue(started.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER))
    assertEquals("com.example.movies", started.`package`)
  }

  @Test
  fun openAppResolvesFalseWhenNothingResolves() {
    install("com.example.movies", "Movie Box")
    // The package is installed but has no launchable activity, so the promise resolves false
    // rather than rejecting. The TV call that follows does the same for a package that isn't
    // installed.
    assertEquals(false, call { module.openApp("com.example.movies", it) })
    onTv()
    assertEquals(false, call { module.openApp("com.example.missing", it) })
    assertNull(shadowOf(app).nextStartedActivity)
  }

  @Test
  fun checkAndOpenAppLaunchesAnInstalledAppAndResolvesFalseForAnUnknownOne() {
    install("com.example.movies", "Movie Box")
    val main = addActivity("com.example.movies", "com.example.movies.Main", Intent.CATEGORY_LAUNCHER)

    assertEquals(true, call { module.checkAndOpenApp("com.example.movies", it) })
    assertEquals(main, shadowOf(app).nextStartedActivity.component)

    assertEquals(false, call { module.checkAndOpenApp("com.example.missing", it) })
    // nextStartedActivity removes what it returns, so this null means the second call started
    // nothing.
    assertNull(shadowOf(app).nextStartedActivity)
  }
}

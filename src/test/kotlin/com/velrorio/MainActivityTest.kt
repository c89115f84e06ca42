/*
 * Checks MainActivity's key forwarding and its back behaviour at the root without creating the
 * activity, setting by reflection what onCreate would normally set up. The static state changed
 * here, Build.VERSION.SDK_INT and KeyEventModule's shared instance, is restored in tearDown so
 * later tests see the real values.
 */
package com.velrorio

import android.os.Build
import android.view.KeyEvent
import com.facebook.react.ReactActivityDelegate
import com.github.kevinejohn.keyevent.KeyEventModule
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * MainActivity is constructed but neither attached nor created: AppCompat's attach needs its
 * compiled resources, and onCreate starts React Native's native runtime.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Read when the test class is constructed, so tearDown can restore the real SDK level after the
   * back test overwrites it.
   */
  private val sdk = Build.VERSION.SDK_INT
  private val activity = MainActivity()

  @After
  fun tearDown() {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    ReflectionHelpers.setStaticField(KeyEventModule::class.java, "instance", null)
  }

  @Test
  fun keysReachKeyEventModuleAndMediaKeysAreHandled() {
    val module = mock(KeyEventModule::class.java)
    // Stored as KeyEventModule's static instance, which is where the forwarded events are verified
    // to arrive.
    ReflectionHelpers.setStaticField(KeyEventModule::class.java, "instance", module)
    // React Native's own key handling, which onCreate would set up: it takes key ups, no key down.
    val reactHandling = mock(ReactActivityDelegate::class.java)
    `when`(reactHandling.onKeyUp(anyInt(), any())).thenReturn(true)
    ReflectionHelpers.setField(activity, "mDelegate", reactHandling)

    val play = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
    // A media play/pause key down is expected to count as handled, while a letter key down reports
    // false, yet both must be forwarded.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, play))
    verify(module).onKeyDownEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, play)

    val letter = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
    assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, letter))
    verify(module).onKeyDownEvent(KeyEvent.KEYCODE_A, letter)

    val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)
    // The key up returns true because the mocked delegate's onKeyUp does, and it is still
    // forwarded.
    assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, up))
    verify(module).onKeyUpEvent(KeyEvent.KEYCODE_DPAD_CENTER, up)
  }

  @Test
  fun backAtTheRootMovesTheTaskToTheBackOnApi30AndFinishesOnLaterApis() {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    activity.invokeDefaultOnBackPressed()
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)

    // A fresh activity is used so that the first one's task-moved state can't mix into the later
    // check.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S)
    val later = MainActivity()
    later.invokeDefaultOnBackPressed()
    assertFalse(shadowOf(later).isTaskMovedToBack)
    assertTrue(later.isFinishing)
  }
}

/*
 * Checks that TouchableFocusViewManager's view reports focus, press and blur to JS as direct
 * events on its own tag, and that the hasTVPreferredFocus prop moves focus. setUp gives a React
 * context a deep-stubbed CatalystInstance whose RCTEventEmitter is a mock, so emitted events can
 * be verified. It then creates the view through the manager and makes it the content of a real
 * Robolectric activity, so the view can take focus.
 */
package com.velrorio

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.views.view.ReactViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.RETURNS_DEEP_STUBS
import org.mockito.Mockito.inOrder
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TouchableFocusViewManagerTest {
  private val tag = 42
  private val emitter = mock(RCTEventEmitter::class.java)
  private lateinit var manager: TouchableFocusViewManager
  private lateinit var view: ReactViewGroup

  @Before
  fun setUp() {
    // Sets React Native's feature flags to test defaults before any view is created.
    ReactNativeFeatureFlagsForTests.setUp()
    val context = BridgeReactContext(RuntimeEnvironment.getApplication())
    val instance = mock(CatalystInstance::class.java, RETURNS_DEEP_STUBS)
    `when`(instance.getJSModule(RCTEventEmitter::class.java)).thenReturn(emitter)
    context.initializeWithInstance(instance)
    manager = VelrorioPackage().createViewManagers(context).single() as TouchableFocusViewManager
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // The tag given here is the one every expected event must carry.
    view = manager.createView(tag, ThemedReactContext(context, activity, null, 1), null, null, JSResponderHandler())
    activity.setContentView(view)
  }

  @Test
  fun focusPressAndBlurReachJsOnTheViewsTag() {
    // This must succeed, so the manager's view is expected to be focusable once it is attached.
    assertTrue(view.requestFocus())
    // A touch release presses the view, as a D-pad centre's click does.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    view.clearFocus()

    val events = inOrder(emitter)
    events.verify(emitter).receiveEvent(tag, "onFocus", null)
    events.verify(emitter).receiveEvent(tag, "onPress", null)
    events.verify(emitter).receiveEvent(tag, "onBlur", null)
    val exported = manager.exportedCustomDirectEventTypeConstants
    assertEquals(setOf("onFocus", "onBlur", "onPress"), exported.keys)
    // Each event is registered under its own name as the registrationName.
    assertEquals(mapOf("registrationName" to "onPress"), exported["onPress"])
  }

  @Test
  fun hasTvPreferredFocusGivesTheViewFocus() {
    // React Native sets the prop through this name.
    assertEquals("boolean", manager.nativeProps["hasTVPreferredFocus"])
    manager.setHasTVPreferredFocus(view, false)
    // Focus is expected to come from a posted task, so the main looper is run before each check.
    shadowOf(Looper.getMainLooper()).idle()
    assertFalse(view.hasFocus())

    manager.setHasTVPreferredFocus(view, true)
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(view.hasFocus())
  }
}

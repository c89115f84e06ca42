/*
 * Exposes a focusable React Native view group that reports focus gain, focus loss and presses to
 * JavaScript as direct events. Focus changes, clicks and touch releases on the created view all go
 * through sendFocusEvent, which dispatches by view id. Each sent event name needs a matching entry
 * in the exported constants.
 */
package com.velrorio

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.views.view.ReactViewGroup

class TouchableFocusViewManager(private val reactContext: ReactApplicationContext) :
  ViewGroupManager<ReactViewGroup>() {

  override fun getName(): String = "TouchableFocusView"

  override fun createViewInstance(reactContext: ThemedReactContext): ReactViewGroup {
    return object : ReactViewGroup(reactContext) {
      override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) {
          sendFocusEvent(this, "onFocus")
        } else {
          sendFocusEvent(this, "onBlur")
        }
      }
    }.apply {
      // Both flags let the view take focus from key navigation and from touch, so focus events
      // fire in either mode.
      isFocusable = true
      isFocusableInTouchMode = true
      setOnClickListener { v -> sendFocusEvent(v, "onPress") }
      // Turn a touch release into a click without consuming the touch event
      setOnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_UP) {
          v.performClick()
        }
        false
      }
    }
  }

  @ReactProp(name = "hasTVPreferredFocus")
  fun setHasTVPreferredFocus(view: ReactViewGroup, hasFocus: Boolean) {
    if (hasFocus) {
      // Posting queues the request on the view's message queue so it runs after this prop update;
      // false leaves current focus untouched.
      view.post { view.requestFocus() }
    }
  }

  override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
    val constants = mutableMapOf<String, Any>()
    // Each key maps to the JavaScript prop name React uses to route that direct event.
    constants["onFocus"] = mutableMapOf("registrationName" to "onFocus")
    constants["onBlur"] = mutableMapOf("registrationName" to "onBlur")
    constants["onPress"] = mutableMapOf("registrationName" to "onPress")
    return constants
  }

  fun sendFocusEvent(view: View, eventName: String) {
    // Views without a ThemedReactContext send nothing; events carry a null payload.
    val reactCtx = view.context as? ThemedReactContext ?: return
    reactCtx
      .getJSModule(RCTEventEmitter::class.java)
      .receiveEvent(view.id, eventName, null)
  }
}

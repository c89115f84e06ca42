// Stand-in for the Google Cast context: the Google Cast SDK needs Google Play services and a Cast
// device, neither of which exists here. It only keeps its one shared instance.
package com.reactnative.googlecast.api

import android.app.Activity

class RNGCCastContext private constructor() {
  companion object {
    private val sharedInstance = RNGCCastContext()

    @JvmStatic
    fun getSharedInstance(activity: Activity): RNGCCastContext = sharedInstance
  }
}

/*
 * Exposes Android package-manager queries and app launching to React Native JavaScript through a
 * bridge module whose methods each answer through a Promise. JavaScript can list installed package
 * names, search packages by package name or label, test whether a package is installed with three
 * checks tried in turn, and launch a package. Launching builds an ordered list of candidate
 * intents chosen by whether the device reports a television UI mode, resolves each one, and starts
 * the first that resolves, trying once to enable the target app if starting it throws
 * ActivityNotFoundException. The install checks and launch steps are written out again inline in
 * checkAndOpenApp, so a change to one copy must be repeated in the other.
 */
package com.velrorio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Keeps no state of its own; every method reads the package manager afresh from
 * reactApplicationContext, so each result reflects the device at the moment of the call.
 */
class AppLauncherModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * The returned string is the key JavaScript uses to find this module among the native modules,
     * so renaming it breaks every JavaScript caller.
     */
    override fun getName(): String {
        return "AppLauncherModule"
    }

    /**
     * Decides which launch strategies openApp and checkAndOpenApp build; any UI mode type other
     * than television takes the phone/tablet path.
     */
    private fun isAndroidTv(): Boolean {
        val uiMode = reactApplicationContext.resources.configuration.uiMode
        // uiMode also carries night-mode bits, so masking keeps only the type bits; a television
        // in night mode still compares equal to UI_MODE_TYPE_TELEVISION.
        return (uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Used only as a recovery step after startActivity throws ActivityNotFoundException; returns
     * true when the package manager accepted the change and false for any exception, which is
     * logged and swallowed.
     */
    private fun tryEnableApp(packageName: String): Boolean {
        return try {
            Log.d("AppLauncherModule", "Attempting to enable app: $packageName")
            val pm = reactApplicationContext.packageManager
            // Passes 0 as the flags argument, so no extra options are requested for the state
            // change.
            pm.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0)
            Log.d("AppLauncherModule", "App enabled successfully: $packageName")
            true
        } catch (e: Exception) {
            Log.e("AppLauncherModule", "Failed to enable app: ${e.message}", e)
            false
        }
    }

    /**
     * Resolves with an array of package name strings and nothing else; if no packages are visible
     * the array is simply empty, and any exception rejects with code "ERROR".
     */
    @ReactMethod
    fun getAllInstalledPackages(promise: Promise) {
        try {
            // Flag 0 asks for no extra package details, since only packageName is read from each
            // entry.
            val packages = reactApplicationContext.packageManager.getInstalledPackages(0)
            val packageNames = packages.map { it.packageName }
            val jsonArray = Arguments.createArray()
            packageNames.forEach { packageName ->
                jsonArray.pushString(packageName)
            }
            promise.resolve(jsonArray)
        } catch (e: Exception) {
            Log.e("AppLauncherModule", "Error getting packages: ${e.message}", e)
            promise.reject("ERROR", e.message, e)
        }
    }

    /**
     * Resolves with an array of maps holding packageName and appName for every package whose name
     * or label contains the keyword, ignoring case; errors reject with code "ERROR".
     */
    @ReactMethod
    fun findPackagesByKeyword(keyword: String, promise: Promise) {
        try {
            Log.d("AppLauncherModule", "Searching for packages with keyword: $keyword")
            val packages = reactApplicationContext.packageManager.getInstalledPackages(0)
            
            // Filter packages that contain the keyword (case-insensitive)
            val matchingPackages = packages.filter { pkg ->
                val packageName = pkg.packageName
                // applicationInfo can be null, in which case no label can be read and only the
                // package name is tested.
                val appInfo = pkg.applicationInfo
                if (appInfo != null) {
                    // An empty keyword is contained in every string, so it matches every package.
                    // The label is loaded here for the test and loaded again in the mapping step
                    // below.
                    packageName.contains(keyword, ignoreCase = true) ||
                    reactApplicationContext.packageManager.getApplicationLabel(appInfo).toString().contains(keyword, ignoreCase = true)
                } else {
                    packageName.contains(keyword, ignoreCase = true)
                }
            }

            // Create result array with package info
            val resultArray = matchingPackages.map { pkg ->
                val appInfo = pkg.applicationInfo
                // appName falls back to the package name when there is no applicationInfo, so both
                // keys are always filled.
                val appName = if (appInfo != null) {
                    reactApplicationContext.packageManager.getApplicationLabel(appInfo).toString()
                } else {
                    pkg.packageName
                }
                // Builds plain Kotlin maps first; they are copied into bridge maps below because
                // only WritableMap and WritableArray values can be passed back to JavaScript.
                mapOf(
                    "packageName" to pkg.packageName,
                    "appName" to appName
                )
            }

            val jsonArray = Arguments.createArray()
            resultArray.forEach { item ->
                val map = Arguments.createMap()
                // Both keys were put in every map above, so these lookups never return null.
                map.putString("packageName", item["packageName"])
                map.putString("appName", item["appName"])
                jsonArray.pushMap(map)
            }

            Log.d("AppLauncherModule", "Found ${resultArray.size} packages matching '$keyword'")
            promise.resolve(jsonArray)
        } catch (e: Exception) {
            Log.e("AppLauncherModule", "Error searching packages: ${e.message}", e)
            promise.reject("ERROR", e.message, e)
        }
    }

    /**
     * Resolves true when any of three checks finds the package and false when none does; only an
     * unexpected exception rejects, unlike openApp which resolves false on errors.
     */
    @ReactMethod
    fun isAppInstalled(packageName: String, promise: Promise) {
        try {
            Log.d("AppLauncherModule", "isAppInstalled called for: $packageName")
            
            var installed = false
            
            // Method 1: Try getPackageInfo with multiple flags
            try {
                // MATCH_UNINSTALLED_PACKAGES also matches packages removed while keeping their
                // data, so this check can report such a package as installed.
                reactApplicationContext.packageManager.getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES or PackageManager.MATCH_DISABLED_COMPONENTS)
                installed = true
                Log.d("AppLauncherModule", "Package found via getPackageInfo: $packageName")
            } catch (e: PackageManager.NameNotFoundException) {
                Log.d("AppLauncherModule", "getPackageInfo failed, trying alternative method")
            }
            
            // Method 2: If getPackageInfo failed, try getInstalledPackages with MATCH_DISABLED_COMPONENTS
            if (!installed) {
                // Second check: scans the full list returned with disabled components included and
                // compares package names exactly.
                val installedPackages = reactApplicationContext.packageManager.getInstalledPackages(
                    PackageManager.MATCH_DISABLED_COMPONENTS
                )
                installed = installedPackages.any { it.packageName == packageName }
                if (installed) {
                    Log.d("AppLauncherModule", "Package found in installed packages list: $packageName")
                }
            }
            
            // Method 3: Try the launch intent as last resort
            if (!installed) {
                // Last check: a non-null launch intent shows the package exists and has a
                // launchable entry activity.
                val intent = reactApplicationContext.packageManager.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    installed = true
                    Log.d("AppLauncherModule", "Package found via launch intent: $packageName")
                }
            }
            
            if (installed) {
                Log.d("AppLauncherModule", "Package confirmed installed: $packageName")
                promise.resolve(true)
            } else {
                Log.w("AppLauncherModule", "Package not found with any method: $packageName")
                promise.resolve(false)
            }
        } catch (e: Exception) {
            // Reached for exceptions outside the first check's NameNotFoundException handler, for
            // example from the list scan or the launch-intent lookup.
            Log.e("AppLauncherModule", "Error checking installation: ${e.message}", e)
            promise.reject("ERROR", e.message, e)
        }
    }

    /**
     * Resolves true as soon as one strategy starts an activity and false when all fail or anything
     * throws; it never rejects, so JavaScript must treat false as the only failure signal.
     */
    @ReactMethod
    fun openApp(packageName: String, promise: Promise) {
        try {
            Log.d("AppLauncherModule", "openApp called for: $packageName")

            // Entries are nullable because getLaunchIntentForPackage returns null when the package
            // has no launch activity; the loop below skips those entries instead of dropping them,
            // so strategy numbers in the logs keep their position.
            val launchStrategies = mutableListOf<Intent?>()
            val isTv = isAndroidTv()

            // Build multiple launch strategies based on device type
            if (isTv) {
                Log.d("AppLauncherModule", "Device is Android TV")
                
                // For TV devices - try LEANBACK_LAUNCHER first
                val tvIntent = Intent(Intent.ACTION_MAIN).apply {
                    // Leanback launcher is the entry category used by television launchers, so it
                    // is tried first on a TV.
                    addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                    setPackage(packageName)
                    // The activity is started from the application context rather than from an
                    // Activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK; every
                    // strategy sets it for that reason.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(tvIntent)

                // Try default launch intent
                val launchIntent = reactApplicationContext.packageManager.getLaunchIntentForPackage(packageName)?.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Added even when null so the TV order stays leanback, default launch intent,
                // home.
                launchStrategies.add(launchIntent)

                // Try with MAIN + HOME category
                val homeIntent = Intent(Intent.ACTION_MAIN).apply {
                    // Last TV fallback matches an activity in the package declared with the HOME
                    // category.
                    addCategory(Intent.CATEGORY_HOME)
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(homeIntent)
            } else {
                Log.d("AppLauncherModule", "Device is Phone/Tablet/Setup Box")
                
                // For phone/tablet/setup box - try default launch intent
                val launchIntent = reactApplicationContext.packageManager.getLaunchIntentForPackage(packageName)?.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(launchIntent)

                // Fallback: Try MAIN + LAUNCHER for general apps
                val mainIntent = Intent(Intent.ACTION_MAIN).apply {
                    // Phone fallback: an explicit MAIN plus LAUNCHER query limited to the package
                    // by setPackage.
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(mainIntent)
            }

            // Try each strategy
            var launched = false
            // The index is incremented before the logs, so strategies are reported from 1. On a TV
            // where the target has no leanback activity, the log shows "Strategy 1: Cannot resolve
            // activity" and strategy 2, the default launch intent, is tried next.
            var strategyIndex = 0
            while (strategyIndex < launchStrategies.size && !launched) {
                val intent = launchStrategies[strategyIndex]
                strategyIndex++

                if (intent == null) {
                    Log.d("AppLauncherModule", "Strategy $strategyIndex: Intent is null, skipping")
                    continue
                }

                // Any exception in this block is caught per strategy below, so a failure of one
                // intent moves on to the next instead of ending the call.
                try {
                    // Try resolving with normal flags first
                    var resolved = reactApplicationContext.packageManager.resolveActivity(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )

                    // If normal resolution fails, try with MATCH_DISABLED_COMPONENTS
                    if (resolved == null) {
                        // Second resolution also matches disabled components, letting a disabled
                        // app's activity be found and reach the enable-and-retry path.
                        Log.d("AppLauncherModule", "Strategy $strategyIndex: Trying with MATCH_DISABLED_COMPONENTS")
                        resolved = reactApplicationContext.packageManager.resolveActivity(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_DISABLED_COMPONENTS
                        )
                    }

                    if (resolved != null) {
                        Log.d("AppLauncherModule", "Strategy $strategyIndex: Resolved, attempting to launch")
                        
                        try {
                            // Only ActivityNotFoundException is caught directly; any other
                            // exception from starting skips to the per-strategy catch and the next
                            // intent.
                            reactApplicationContext.startActivity(intent)
                            Log.d("AppLauncherModule", "Successfully launched app: $packageName")
                            launched = true
                            promise.resolve(true)
                            // Returning right after resolve keeps the promise from being settled a
                            // second time by the false result after the loop.
                            return
                        } catch (activityNotFoundEx: ActivityNotFoundException) {
                            Log.e("AppLauncherModule", "Strategy $strategyIndex: ActivityNotFoundException - ${activityNotFoundEx.message}")
                            
                            // Try to enable the app and retry
                            if (tryEnableApp(packageName)) {
                                // The retry reuses the same intent once; if it still fails, the
                                // loop moves on to the next strategy.
                                Log.d("AppLauncherModule", "App enabled, retrying launch")
                                try {
                                    reactApplicationContext.startActivity(intent)
                                    Log.d("AppLauncherModule", "Successfully launched app after enabling: $packageName")
                                    launched = true
                                    promise.resolve(true)
                                    return
                                } catch (e: Exception) {
                                    Log.e("AppLauncherModule", "Still failed after enabling: ${e.message}")
                                }
                            }
                        }
                    } else {
                        Log.d("AppLauncherModule", "Strategy $strategyIndex: Cannot resolve activity")
                    }
                } catch (e: Exception) {
                    // Logs the failure and lets the while loop continue with the next strategy.
                    Log.e("AppLauncherModule", "Strategy $strategyIndex failed: ${e.message}", e)
                }
            }

            // The loop only leaves normally when no strategy returned, so this resolves false for
            // that case.
            if (!launched) {
                Log.e("AppLauncherModule", "All launch strategies failed for: $packageName")
                promise.resolve(false)
            }
        } catch (e: Exception) {
            Log.e("AppLauncherModule", "Error in openApp: ${e.message}", e)
            // Unexpected errors resolve false rather than reject, matching the per-strategy
            // failures.
            promise.resolve(false)
        }
    }

    /**
     * Runs the same three install checks as isAppInstalled and then the same launch strategies as
     * openApp. The check result is only logged and never stops the launch, so the promise answers
     * whether a launch succeeded, not whether the app is installed.
     */
    @ReactMethod
    fun checkAndOpenApp(packageName: String, promise: Promise) {
        try {
            Log.d("AppLauncherModule", "Checking app installation: $packageName")
            
            // Multi-method installation check
            var installed = false
            
            // Method 1: Try getPackageInfo with multiple flags
            try {
                reactApplicationContext.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES or PackageManager.MATCH_DISABLED_COMPONENTS
                )
                // Set only when getPackageInfo returns without throwing; NameNotFoundException
                // leaves it false for the next check.
                installed = true
                Log.d("AppLauncherModule", "App is installed (via getPackageInfo): $packageName")
            } catch (e: PackageManager.NameNotFoundException) {
                // Fall through to the other checks
            }
            
            // Method 2: If getPackageInfo failed, try getInstalledPackages with MATCH_DISABLED_COMPONENTS
            if (!installed) {
                val installedPackages = reactApplicationContext.packageManager.getInstalledPackages(PackageManager.MATCH_DISABLED_COMPONENTS)
                installed = installedPackages.any { it.packageName == packageName }
                if (installed) {
                    Log.d("AppLauncherModule", "App is installed (via installed packages list): $packageName")
                }
            }
            
            // Method 3: Try the launch intent as last resort
            if (!installed) {
                val intent = reactApplicationContext.packageManager.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    installed = true
                    Log.d("AppLauncherModule", "App is installed (via launch intent): $packageName")
                }
            }
            
            // A negative result is only a warning; launching is still attempted below, since a
            // strategy may still resolve.
            if (!installed) {
                Log.w("AppLauncherModule", "App not found with any method: $packageName")
            }

            Log.d("AppLauncherModule", "Attempting to launch app: $packageName")

            // From here the strategy list, resolution and retry are the same as in openApp; keep
            // both copies in step when changing either.
            val launchStrategies = mutableListOf<Intent?>()
            val isTv = isAndroidTv()

            // Build multiple launch strategies based on device type
            if (isTv) {
                Log.d("AppLauncherModule", "Device is Android TV")
                
                // For TV devices - try LEANBACK_LAUNCHER first
                val tvIntent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(tvIntent)

                // Try default launch intent
                val launchIntent = reactApplicationContext.packageManager.getLaunchIntentForPackage(packageName)?.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(launchIntent)

                // Try with MAIN + HOME category
                val homeIntent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_HOME)
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(homeIntent)
            } else {
                Log.d("AppLauncherModule", "Device is Phone/Tablet/Setup Box")
                
                // For phone/tablet/setup box - try default launch intent
                val launchIntent = reactApplicationContext.packageManager.getLaunchIntentForPackage(packageName)?.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(launchIntent)

                // Fallback: Try MAIN + LAUNCHER for general apps
                val mainIntent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                launchStrategies.add(mainIntent)
            }

            // Try each strategy
            var launched = false
            var strategyIndex = 0
            // Same loop as in openApp: strategies numbered from 1 in the logs, null entries
            // skipped, first success returns.
            while (strategyIndex < launchStrategies.size && !launched) {
                val intent = launchStrategies[strategyIndex]
                strategyIndex++

                if (intent == null) {
                    Log.d("AppLauncherModule", "Strategy $strategyIndex: Intent is null, skipping")
                    continue
                }

                try {
                    // Try resolving with normal flags first
                    var resolved = reactApplicationContext.packageManager.resolveActivity(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )

                    // If normal resolution fails, try with MATCH_DISABLED_COMPONENTS
                    if (resolved == null) {
                        Log.d("AppLauncherModule", "Strategy $strategyIndex: Trying with MATCH_DISABLED_COMPONENTS")
                        resolved = reactApplicationContext.packageManager.resolveActivity(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_DISABLED_COMPONENTS
                        )
                    }

                    if (resolved != null) {
                        Log.d("AppLauncherModule", "Strategy $strategyIndex: Resolved, attempting to launch")
                        
                        try {
                            // Success resolves true and returns immediately, so the promise is
                            // settled once.
                            reactApplicationContext.startActivity(intent)
                            Log.d("AppLauncherModule", "Successfully launched app: $packageName")
                            launched = true
                            promise.resolve(true)
                            return
                        } catch (activityNotFoundEx: ActivityNotFoundException) {
                            // Same recovery as openApp: try enabling the app, then retry this
                            // intent once before moving on.
                            Log.e("AppLauncherModule", "Strategy $strategyIndex: ActivityNotFoundException - ${activityNotFoundEx.message}")
                            
                            // Try to enable the app and retry
                            if (tryEnableApp(packageName)) {
                                Log.d("AppLauncherModule", "App enabled, retrying launch")
                                try {
                                    reactApplicationContext.startActivity(intent)
                                    Log.d("AppLauncherModule", "Successfully launched app after enabling: $packageName")
                                    launched = true
                                    promise.resolve(true)
                                    return
                                } catch (e: Exception) {
                                    Log.e("AppLauncherModule", "Still failed after enabling: ${e.message}")
                                }
                            }
                        }
                    } else {
                        Log.d("AppLauncherModule", "Strategy $strategyIndex: Cannot resolve activity")
                    }
                } catch (e: Exception) {
                    Log.e("AppLauncherModule", "Strategy $strategyIndex failed: ${e.message}", e)
                }
            }

            if (!launched) {
                Log.e("AppLauncherModule", "All launch strategies failed for: $packageName")
                promise.resolve(false)
            }
        } catch (e: Exception) {
            // Any unexpected failure, including from the install checks, resolves false instead of
            // rejecting.
            Log.e("AppLauncherModule", "Error in checkAndOpenApp: ${e.message}", e)
            promise.resolve(false)
        }
    }
}

/*
 * Rescales the application's and the given activity's display metrics so that designWidthDp dp
 * spans the screen's pixel width. The first call records the original density and scaled density
 * in the two file-level fields and registers a callback that re-reads the scaled density when a
 * new configuration has a positive font scale. Every call derives density, scaled density and
 * densityDpi from the current pixel width and the recorded ratio, then writes all three to both
 * metrics objects.
 */
package net.torberex.common.ext

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.util.DisplayMetrics

private var noncompatDensity = 0f
private var noncompatScaledDensity = 0f

/**
 * Scales the density so the screen width equals designWidthDp, for the application and the
 * activity; the font scale the user picks in the system settings is kept.
 */
fun setCustomDensity(activity: Activity, designWidthDp: Int) {
    val application = activity.application
    val appMetrics = application.resources.displayMetrics
    // Zero means nothing is recorded yet, so the originals are captured and the callback is
    // registered only on the first call; later calls skip this block.
    if (noncompatDensity == 0f) {
        noncompatDensity = appMetrics.density
        noncompatScaledDensity = appMetrics.scaledDensity
        application.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                if (newConfig.fontScale > 0) {
                    noncompatScaledDensity = application.resources.displayMetrics.scaledDensity
                }
            }

            override fun onLowMemory() {
            }
        })
    }
    // Example: 1080 px wide with designWidthDp 360 gives density 3.0. With recorded values 2.3 and
    // 2.0 (ratio 1.15), scaledDensity is 3.45 and densityDpi is 160 × 3.0 = 480.
    val density = appMetrics.widthPixels.toFloat() / designWidthDp
    val scaledDensity = density * (noncompatScaledDensity / noncompatDensity)
    val densityDpi = (DisplayMetrics.DENSITY_DEFAULT * density).toInt()
    listOf(appMetrics, activity.resources.displayMetrics).forEach {
        it.density = density
        it.scaledDensity = scaledDensity
        it.densityDpi = densityDpi
    }
}

// Stand-in for Anko's Context helpers (stubs/): dip/sp and starting activities with extras; only the members the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.sp(value: Int): Int = (value * resources.displayMetrics.scaledDensity).toInt()

inline fun <reified T : Activity> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

object AnkoInternals {
    /** An explicit Intent for the class, each pair put as an extra of its own type. */
    @JvmStatic
    fun createIntent(context: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(context, clazz)
        for ((key, value) in params) {
            // Anko gives CharSequence, Char, Short and arrays their own extra types and throws
            // AnkoException; this stub puts Char, Short and arrays as Serializable and throws
            // IllegalArgumentException for other types, including non-Serializable CharSequences.
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }
}

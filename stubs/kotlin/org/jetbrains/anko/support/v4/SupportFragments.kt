// Stand-in for Anko's support-library Fragment helpers (stubs/): dip and starting activities with extras; only the members the app calls.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import org.jetbrains.anko.AnkoInternals
import org.jetbrains.anko.dip

fun Fragment.dip(value: Int): Int = requireContext().dip(value)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), T::class.java, params), requestCode)

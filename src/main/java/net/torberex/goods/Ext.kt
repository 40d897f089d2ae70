/*
 * Exposes the count EditText inside a NumberButton so its typed value can be watched.
 */
package net.torberex.goods

import android.widget.EditText
import ren.qinc.numberbutton.NumberButton

fun NumberButton.getEditText(): EditText {
    return findViewById<EditText>(ren.qinc.numberbutton.R.id.text_count)
}

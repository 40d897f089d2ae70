/*
 * Reformats the field after every edit: it strips all spaces from the text and inserts one before
 * the 4th and 8th digits.
 */
package net.torberex.common.widgets

import android.text.Editable
import android.widget.EditText

/**
 * Shows a mobile number as 3-4-4 digits with spaces, e.g. "138 0013 8000"; readers strip the
 * spaces.
 */
class PhoneTextWatcher(private val et: EditText) : DefaultTextWatcher() {
    private var formatting = false

    override fun afterTextChanged(s: Editable?) {
        // The flag stops the replace below from re-entering this method through the same watcher.
        if (formatting || s == null) return
        val digits = s.toString().replace(" ", "")
        val sb = StringBuilder()
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) sb.append(' ')
            sb.append(c)
        }
        val formatted = sb.toString()
        if (formatted != s.toString()) {
            formatting = true
            // For example, "1380013" becomes "138 0013". The cursor then moves to the end, because
            // the replacement shifts every position.
            s.replace(0, s.length, formatted)
            formatting = false
            et.setSelection(et.text.length)
        }
    }
}

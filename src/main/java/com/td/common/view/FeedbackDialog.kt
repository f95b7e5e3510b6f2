package com.td.common.view

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText

/**
 * A text field and a submit button; empty text is not submitted.
 */
class FeedbackDialog {
    fun show(activity: Activity, onSubmit: (String) -> Unit) {
        val input = EditText(activity)
        AlertDialog.Builder(activity)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val text = input.text.toString().trim()
                if (text.isNotEmpty()) onSubmit(text)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

package com.td.common.view

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

/**
 * An activity with no title that covers the whole screen.
 */
open class FullScreenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }
}

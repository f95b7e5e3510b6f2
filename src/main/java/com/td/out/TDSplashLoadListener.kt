/*
 * Receives the result of a splash load: the loaded ad or its error.
 */
package com.td.out

import com.td.core.TDError

interface TDSplashLoadListener {
    fun onAdLoaded(ad: TDSplash)

    fun onError(error: TDError)
}

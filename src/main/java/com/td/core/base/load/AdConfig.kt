package com.td.core.base.load

open class AdConfig {
    /**
     * Seconds a load may take before it fails with AD_REQUEST_TIMEOUT.
     */
    var adTimeOut = 10
}

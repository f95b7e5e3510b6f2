/*
 * Load failure reasons passed to the app's onError; msg is readable text to show beside the
 * constant's name.
 */
package com.td.core

enum class TDError(val msg: String) {
    SDK_HAS_NOT_BEEN_INITIALIZED("The SDK has not been initialized"),
    PLACEMENT_ID_IS_EMPTY("The placement id is empty"),
    AD_IS_LOADING("An ad is already loading for this placement"),
    NETWORK_ERROR("Network error"),
    AD_NO_CONTENT("No ad content"),
    AD_REQUEST_TIMEOUT("The ad request timed out")
}

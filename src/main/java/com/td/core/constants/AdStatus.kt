/*
 * Five plain status constants carrying no data or behavior of their own.
 */
package com.td.core.constants

enum class AdStatus {
    PENDING,
    PROGRESS,
    SUCCESS,
    FAIL,
    TIMEOUT
}

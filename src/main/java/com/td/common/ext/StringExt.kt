package com.td.common.ext

/**
 * The text of a tag without the whitespace around it.
 */
fun String.clean(): String = trim()

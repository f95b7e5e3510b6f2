package com.td.core.vast

import org.xmlpull.v1.XmlPullParser

/**
 * Reads the elements that lie inside one VAST part; the parser stands on the element's start tag.
 */
internal interface VastElement {
    fun readElement(xmlParser: XmlPullParser, tagName: String)
}

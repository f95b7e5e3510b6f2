/*
 * Gathers an icon's image resource, click-through URL, view-tracking URL and click-tracking URLs
 * as readElement is fed child tags by name.
 */
package com.td.core.vast

import com.td.common.ext.clean
import org.xmlpull.v1.XmlPullParser

internal class VastIcon: VastElement {
    var staticResource = ""
    var iconClickThrough = ""
    var iconViewTracking = ""
    var iconClickTrackings = mutableListOf<String>()

    override fun toString(): String {
        return "staticResource: $staticResource " +
                "\niconClickThrough: $iconClickThrough " +
                "\niconViewTracking: $iconViewTracking " +
                "\niconClickTrackings: ${iconClickTrackings.joinToString("\n") { "iconClickTracking: $it" }}"
    }

    /**
     * Text is read with nextText and passed through clean. A repeated IconViewTracking overwrites
     * the earlier value, while each IconClickTracking is appended, so that list keeps document
     * order. Unknown tags fall through without reading.
     */
    override fun readElement(xmlParser: XmlPullParser, tagName: String) {
        when (tagName) {
            "IconClickThrough" -> {
                iconClickThrough = xmlParser.nextText().clean()
            }
            "StaticResource" -> {
                staticResource = xmlParser.nextText().clean()
            }
            "IconViewTracking" -> {
                iconViewTracking = xmlParser.nextText().clean()
            }
            "IconClickTracking" -> {
                iconClickTrackings.add(xmlParser.nextText().clean())
            }
        }
    }

}

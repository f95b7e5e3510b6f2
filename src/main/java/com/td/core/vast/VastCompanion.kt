/*
 * Collects one companion element's resources, click-through URL and tracking URLs from the XML
 * parser, one child tag per readElement call. Single-value tags replace their field, so the last
 * occurrence wins. Tracking and click-tracking tags append to lists, which keep document order and
 * duplicates.
 */
package com.td.core.vast

import com.td.common.ext.clean
import org.xmlpull.v1.XmlPullParser

internal class VastCompanion: VastElement {
    var staticResource = ""
    var htmlResource = ""
    var iframeResource = ""
    var companionClickThrough = ""
    var companionClickTrackings = mutableListOf<String>()
    var createViewTrackings = mutableListOf<String>()

    override fun toString(): String {
        return "staticResource: $staticResource " +
                "\nhtmlResource: $htmlResource " +
                "\niframeResource: $iframeResource " +
                "\niconClickThrough: $staticResource " +
                "\ncompanionClickThrough: $companionClickThrough " +
                "\ncompanionClickTrackings: ${companionClickTrackings.joinToString("\n") { "companionClickTracking: $it" }} " +
                "\ncreateViewTrackings: ${createViewTrackings.joinToString("\n") { "createViewTracking: $it" }}"
    }

    /**
     * Each handled branch calls nextText, which needs the parser on that element's start tag and
     * leaves it on the matching end tag. Tag names with no branch are ignored and the parser is
     * not moved.
     */
    override fun readElement(xmlParser: XmlPullParser, tagName: String) {
        when (tagName) {
            "IFrameResource" -> {
                iframeResource = xmlParser.nextText().clean()
            }
            "CompanionClickThrough" -> {
                companionClickThrough = xmlParser.nextText().clean()
            }
            "StaticResource" -> {
                staticResource = xmlParser.nextText().clean()
            }
            "Tracking" -> {
                // Every Tracking child is added here, whatever its event attribute says.
                createViewTrackings.add(xmlParser.nextText().clean())
            }
            "CompanionClickTracking" -> {
                companionClickTrackings.add(xmlParser.nextText().clean())
            }
            "HTMLResource" -> {
                htmlResource = xmlParser.nextText().clean()
            }
        }
    }
}

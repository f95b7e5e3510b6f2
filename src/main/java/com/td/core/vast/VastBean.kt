package com.td.core.vast

import android.util.Xml
import com.td.common.ext.clean
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * What the player screen needs of a VAST ad: the linear video with its trackers and icons, the
 * companion for the end card, and the title and description for the banner over the video.
 */
class VastBean {
    internal var mediaFile: VastLinear? = null
    internal var companion: VastCompanion? = null
    internal var title = ""
    internal var description = ""

    internal val icon: VastIcon?
        get() = mediaFile?.icons?.firstOrNull()

    companion object {
        /**
         * Calls back with null when the XML holds no linear ad; a malformed XML throws.
         */
        internal fun parseFromXml(xml: String, callback: (VastBean?) -> Unit) {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            val bean = VastBean()
            var linear: VastLinear? = null
            var element: VastElement? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.END_TAG) {
                    when (parser.name) {
                        "Icon" -> element = linear
                        "Linear", "Companion" -> element = null
                    }
                    continue
                }
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (val tagName = parser.name) {
                    "Linear" -> element = VastLinear().also { linear = it; bean.mediaFile = it }
                    "Icon" -> element = VastIcon().also { linear?.icons?.add(it) }
                    // The end card shows the first companion
                    "Companion" -> element = VastCompanion().also { if (bean.companion == null) bean.companion = it }
                    "AdTitle" -> bean.title = parser.nextText().clean()
                    "Description" -> bean.description = parser.nextText().clean()
                    else -> element?.readElement(parser, tagName)
                }
            }
            callback(bean.takeIf { it.mediaFile != null })
        }
    }
}

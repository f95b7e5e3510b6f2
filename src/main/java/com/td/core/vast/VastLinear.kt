/*
 * Turns the child elements of a linear ad into playback data: media URL, duration, click URLs and
 * tracking URLs. Tracking events tied to a point in playback are converted to an offset and
 * grouped in linearProgressTracking. Mute, pause, skip and the similar events go into their own
 * lists. Each offset is computed from mediaDuration as it stands when that Tracking tag is read,
 * so Duration has to come before Tracking in the input.
 */
package com.td.core.vast

import com.td.common.ext.clean
import com.td.common.utils.TimeUtils
import org.xmlpull.v1.XmlPullParser

internal class VastLinear: VastElement {
    var icons = mutableListOf<VastIcon>()
    var mediaUrl = ""
    /**
     * -1 marks that no Duration has been read. If a Tracking tag is read while it still holds -1,
     * midpoint and both quartiles become 0 by integer division and complete becomes -1.
     */
    var mediaDuration = -1
    /**
     * Maps a playback offset, in the same unit as mediaDuration, to every URL to fire at that
     * point. Start and creativeView both go under key 0.
     */
    val linearProgressTracking: MutableMap<Int, MutableList<String>> = mutableMapOf()
    val muteTrackings = mutableListOf<String>()
    val unmuteTrackings = mutableListOf<String>()
    val pauseTrackings = mutableListOf<String>()
    val resumeTrackings = mutableListOf<String>()
    val skipTrackings = mutableListOf<String>()
    val closeLinearTrackings = mutableListOf<String>()
    val clickTrackings = mutableListOf<String>()
    var clickThrough = ""

    override fun toString(): String {
        return "mediaUrl: $mediaUrl " +
                "\nmediaDuration: $mediaDuration " +
                "\nclickThrough: $clickThrough " +
                "\nlinearProgressTracking: $linearProgressTracking " +
                "\nmuteTrackings: ${muteTrackings.joinToString("\n") { "muteTracking: $it" }} " +
                "\nunmuteTrackings: ${unmuteTrackings.joinToString("\n") { "unmuteTracking: $it" }} " +
                "\npauseTrackings: ${pauseTrackings.joinToString("\n") { "pauseTracking: $it" }} " +
                "\nresumeTrackings: ${resumeTrackings.joinToString("\n") { "resumeTracking: $it" }} " +
                "\nskipTrackings: ${skipTrackings.joinToString("\n") { "skipTracking: $it" }} " +
                "\ncloseLinearTrackings: ${closeLinearTrackings.joinToString("\n") { "closeLinearTrackings: $it" }} " +
                "\nclickTrackings: ${clickTrackings.joinToString("\n") { "clickTracking: $it" }} " +
                "\nicons: ${icons.joinToString("\n") { "icon: $it" }}"
    }

    override fun readElement(xmlParser: XmlPullParser, tagName: String) {
        when (tagName) {
            "Duration" -> {
                // Stored in the unit TimeUtils.parseDuration returns, the same unit that hh:mm:ss
                // progress offsets are parsed into, so both kinds of offset share map keys.
                mediaDuration = TimeUtils.parseDuration(xmlParser.nextText().clean())
            }
            "ClickThrough" -> {
                clickThrough = xmlParser.nextText().clean()
            }
            "MediaFile" -> {
                mediaUrl = xmlParser.nextText().clean()
            }
            "Tracking" -> {
                // The event and the progress offset are read by attribute name, in any order.
                val attrCount = xmlParser.attributeCount
                // A Tracking tag with no attributes is skipped without calling nextText, so its
                // URL is never read. Tags whose event matches no branch below still have their
                // text consumed, but the URL is dropped.
                if (attrCount > 0) {
                    val event = xmlParser.getAttributeValue(null, "event")
                    val offset = xmlParser.getAttributeValue(null, "offset")
                    val trackingUrl = xmlParser.nextText().clean()
                    when (event) {
                        "start" -> {
                            addLinearProgressTracking(
                                0,
                                trackingUrl
                            )
                        }
                        "midpoint" -> {
                            // Integer halving: durations of 30 and 31 both give 15.
                            addLinearProgressTracking(
                                mediaDuration / 2,
                                trackingUrl
                            )
                        }
                        "complete" -> {
                            addLinearProgressTracking(
                                mediaDuration,
                                trackingUrl
                            )
                        }

                        "thirdQuartile" -> {
                            addLinearProgressTracking(
                                mediaDuration / 4 * 3,
                                trackingUrl
                            )
                        }

                        "firstQuartile" -> {
                            addLinearProgressTracking(
                                mediaDuration / 4,
                                trackingUrl
                            )
                        }
                        "creativeView" -> {
                            addLinearProgressTracking(
                                0,
                                trackingUrl
                            )
                        }
                        "progress" -> {
                            // The offset is either a hh:mm:ss time or a percentage of the media duration
                            val regTime = "^\\d{2}:\\d{2}:\\d{2}$".toRegex()
                            // The time form needs exactly two digits in each of three fields, so
                            // 00:00:05 matches but 0:00:05 and 00:00:05.000 do not. The percentage
                            // form takes one to three digits before %, so values up to 999% pass.
                            val regPercentage = "^\\d{1,3}%$".toRegex()

                            // An offset that matches neither pattern yields -1 and is dropped by
                            // the check below.
                            if (attrCount >= 2 && offset != null) {
                                val time = if (regTime.matches(offset)) {
                                    TimeUtils.parseDuration(offset)
                                } else if (regPercentage.matches(offset)) {
                                    // The trailing % is removed before converting: with a duration
                                    // of 30, an offset of 25% gives 0.25 * 30 = 7.5, truncated to
                                    // 7.
                                    val percent = offset.dropLast(1).toFloat()
                                    (percent / 100f * mediaDuration).toInt()
                                } else {
                                    -1
                                }
                                if (time >= 0) {
                                    addLinearProgressTracking(
                                        time,
                                        trackingUrl
                                    )
                                }
                            }
                        }
                        "mute" -> {
                            muteTrackings.add(trackingUrl)
                        }
                        "unmute" -> {
                            unmuteTrackings.add(trackingUrl)
                        }
                        "pause" -> {
                            pauseTrackings.add(trackingUrl)
                        }
                        "resume" -> {
                            resumeTrackings.add(trackingUrl)
                        }
                        "skip" -> {
                            skipTrackings.add(trackingUrl)
                        }
                        "closeLinear" -> {
                            closeLinearTrackings.add(trackingUrl)
                        }
                    }
                }
            }
            "ClickTracking" -> {
                clickTrackings.add(xmlParser.nextText().clean())
            }
        }
    }

    private fun addLinearProgressTracking(time: Int, trackingUrl: String) {
        // If a list already exists for this offset, the URL is appended to it. Otherwise a new
        // one-element list is stored, so equal offsets share one list in document order.
        linearProgressTracking[time].apply {
            if (this != null) {
                add(trackingUrl)
            } else {
                linearProgressTracking[time] = mutableListOf(trackingUrl)
            }
        }
    }
}

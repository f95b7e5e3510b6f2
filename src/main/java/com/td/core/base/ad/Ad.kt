package com.td.core.base.ad

interface Ad<EventListener : BaseAdEventListener> {
    fun setEventListener(eventListener: EventListener)

    /**
     * The decrypted bid price, 0.0 when it can't be decrypted.
     */
    fun getBidPrice(): Double
}

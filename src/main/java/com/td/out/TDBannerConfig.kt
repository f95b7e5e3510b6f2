/*
 * Banner load settings: one of five fixed width-by-height banner sizes.
 */
package com.td.out

import com.td.core.base.load.AdConfig

class TDBannerConfig(val bannerSize: BannerSize) : AdConfig() {
    enum class BannerSize {
        W_320_H_50,
        W_300_H_250,
        W_320_H_90,
        W_728_H_90,
        W_800_H_600
    }
}

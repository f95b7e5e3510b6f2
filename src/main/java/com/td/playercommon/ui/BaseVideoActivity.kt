/*
 * Runs a full-screen video activity whose subclasses supply the media source, skip delay, banner
 * and end-card content, and receive events through the VideoActivityCallbacks methods such as
 * onVideoEnd and onProgressChanged. onCreate binds the views and builds the player. onPause
 * records the position and releases the player, and onResume rebuilds it and seeks back, with
 * savedPositionMs carrying the position in between. A main-thread Handler runs a one-second
 * progress loop that counts down the skip delay and then swaps the countdown for a close button. A
 * playback error or the close button replaces the video with an end card, and onDestroy clears the
 * handler, player, animations and end-card WebView.
 */
package com.td.playercommon.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.td.common.glide.Glide
import com.td.common.glide.request.RequestOptions
import com.td.common.glide.transformation.a_2
import com.td.common.utils.LogUtil
import com.td.common.view.BeautifulImageView
import com.td.common.view.ClickableWebView
import com.td.common.view.FeedbackDialog
import com.td.common.view.FullScreenActivity
import com.td.pack.R
import com.td.playercommon.exoplayer2.C
import com.td.playercommon.exoplayer2.ExoPlaybackException
import com.td.playercommon.exoplayer2.ExoPlayerFactory
import com.td.playercommon.exoplayer2.Player
import com.td.playercommon.exoplayer2.SimpleExoPlayer
import com.td.playercommon.exoplayer2.source.MediaSource
import com.td.playercommon.exoplayer2.trackselection.DefaultTrackSelector
import com.td.playercommon.exoplayer2.video.VideoListener
import android.webkit.WebView
import kotlin.math.max
import kotlin.math.roundToInt

abstract class BaseVideoActivity : FullScreenActivity(), VideoActivityCallbacks {
    private lateinit var containerView: ViewGroup
    private lateinit var buttonsContainer: ViewGroup
    private lateinit var bannerView: ViewGroup
    private lateinit var bannerPlayButton: View
    private lateinit var skipTextView: TextView
    private lateinit var feedbackButton: ImageView
    private lateinit var closeBtn: ImageView
    private lateinit var muteButton: ImageView
    private var videoTextureView: TextureView? = null
    private var exoContentFrame: AspectRatioFrameLayout? = null
    private var endCardWebView: WebView? = null

    /**
     * Set to false by updatePlaybackState(false), which runs on error, on close, at the video's
     * end and in onDestroy; onPause and onResume then skip their work, so a closed or finished
     * video is never rebuilt.
     */
    private var isActive = true
    private val handler = Handler(Looper.getMainLooper())
    private var player: SimpleExoPlayer? = null
    // Long.MIN_VALUE marks a finished video
    private var savedPositionMs = C.TIME_UNSET
    private val progressIntervalMs = 1000L
    private var muted = false
    /**
     * Makes sure showSkipCloseButton runs at most once, even though updateSkipCountdown is called
     * every second after the delay has passed.
     */
    private var closeShown = false
    private val bannerDelayMs = 5000L
    /**
     * Picks onVideoImpressed for the first player build and onVideoResumed for each rebuild after
     * a pause.
     */
    private var firstLaunch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.td_activity_common_video_land)
        bindViews()
        initPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopProgressTimer()
        handler.removeCallbacksAndMessages(null)
        updatePlaybackState(false)
        clearAnimations()
        releaseWebView()
    }

    /**
     * Back presses are consumed and never reach the default handling, so the screen is left
     * through the end card's close view, which calls finish().
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        if (!isActive) return
        initPlayer()
    }

    override fun onPause() {
        super.onPause()
        if (!isActive) return
        stopProgressTimer()
        onVideoPaused()
        // Passing true saves the position and releases the player but leaves isActive true, so the
        // next onResume rebuilds it.
        updatePlaybackState(true)
    }

    private fun initPlayer() {
        // After the video has ended, no new player is built.
        if (savedPositionMs == Long.MIN_VALUE) return
        // TIME_UNSET means no position has been saved yet, so the first build starts from the
        // beginning and later builds seek back.
        val seek = savedPositionMs != C.TIME_UNSET
        // onCreate and then onResume both call initPlayer on launch; this check makes the second
        // call do nothing.
        if (player == null) {
            val newPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector())
            player = newPlayer
            newPlayer.a(true)
            newPlayer.addVideoListener(object : VideoListener {
                override fun onVideoSizeChanged(
                    width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float
                ) {
                    // The listener can still fire after updatePlaybackState has set player to
                    // null, and then it leaves the frame alone.
                    if (player == null) return
                    val videoWidth = width * pixelWidthHeightRatio
                    // For example, 1920 by 1080 with a pixel ratio of 1 gives 1.78; a zero width
                    // or height falls back to 1 instead of dividing by zero.
                    val aspectRatio = if (height == 0 || width == 0) 1f else videoWidth / height
                    exoContentFrame?.setVideoAspectRatio(aspectRatio)
                }

                override fun onRenderedFirstFrame() = Unit
            })
            newPlayer.a(object : Player.DefaultEventListener() {
                override fun onPlayerError(error: ExoPlaybackException?) {
                    super.onPlayerError(error)
                    LogUtil.d("on play error $error")
                    // 视频播放出错时直接显示落地页
                    onVideoShowedError()
                    showEndCard()
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    super.onPlayerStateChanged(playWhenReady, playbackState)
                    when (playbackState) {
                        Player.STATE_READY -> {
                            startProgressTimer()
                        }
                        Player.STATE_ENDED -> { // 视频播放结束
                            stopProgressTimer()
                            // Marks the video as finished, so initPlayer returns early and
                            // updatePlaybackState keeps this marker instead of storing a position.
                            savedPositionMs = Long.MIN_VALUE
                            // The result of q() is divided by 1000 and truncated, so 15000 becomes
                            // 15, and that value goes to the countdown so the close button appears
                            // once it reaches skipDelaySeconds.
                            val duration = newPlayer.q() / 1000
                            updateSkipCountdown(duration.toInt())
                            onProgressChanged(100, duration.toInt())
                            onVideoEnd()
                            // Releases the player and turns isActive off, so a later resume leaves
                            // the finished video alone.
                            updatePlaybackState(false)
                        }
                    }
                }
            })

            newPlayer.setVideoTextureView(videoTextureView)
            newPlayer.setVolume(if (muted) 0f else 1f)
            // The seek runs before prepare, and prepare is given resetPosition = !seek, so a
            // resumed player keeps the saved position instead of starting over.
            if (seek) newPlayer.seekTo(savedPositionMs)
            newPlayer.prepare(buildMediaSource(), !seek, false)

            if (!firstLaunch) onVideoResumed() else onVideoImpressed()
            firstLaunch = false
        }
    }

    private fun bindViews() {
        exoContentFrame = findViewById(R.id.td_exo_content_frame)
        containerView = findViewById(R.id.td_container_video)
        buttonsContainer = findViewById(R.id.td_container_video_buttons)
        bannerView = findViewById<ViewGroup>(R.id.td_ll_video_banner).also {
            it.setOnClickListener { onBannerClicked() }
        }
        bannerPlayButton = findViewById(R.id.td_btn_video_banner)
        videoTextureView = findViewById<TextureView>(R.id.td_sv_video).also {
            it.setOnClickListener { onVideoClicked() }
        }
        skipTextView = findViewById(R.id.td_tv_video_skip)
        feedbackButton = findViewById<ImageView>(R.id.td_btn_video_feedback).also {
            it.setOnClickListener {
                showFeedbackDialog()
            }
        }
        muteButton = findViewById<ImageView>(R.id.td_btn_video_mute).also { imageView ->
            imageView.setOnClickListener {
                toggleMute()
                // The icon is set after toggleMute, so it shows the new state.
                imageView.setImageResource(
                    if (muted) R.drawable.td_icon_volume_off else R.drawable.td_icon_volume_on
                )
            }
        }
        closeBtn = findViewById<ImageView>(R.id.td_btn_video_close).also {
            it.setOnClickListener {
                // Passes true when the video has not finished yet.
                onVideoClosed(savedPositionMs != Long.MIN_VALUE)
                showEndCard()
            }
        }


        // the video's first frame, transformed, as the background
        val iconImageView = findViewById<ImageView>(R.id.td_iv_video_background)
        Glide.with(iconImageView)
            .b(RequestOptions().frame(0))
            .load(videoUrl)
            .apply(RequestOptions.bitmapTransform(a_2(iconImageView.context)))
            .into(iconImageView)

        // When the banner is shown, it stays for bannerDelayMs (5000 ms) and is then slid away by
        // hideBanner.
        if (shouldShowBanner()) {
            bannerView.visibility = View.VISIBLE
            onBannerImpressed()
            val bannerIconView = findViewById<ImageView>(R.id.td_iv_video_banner_icon)
            val bannerTitleView = findViewById<TextView>(R.id.td_tv_video_banner_title)
            val bannerDescView = findViewById<TextView>(R.id.td_tv_video_banner_desc)
            bindBannerViews(bannerIconView, bannerTitleView, bannerDescView)
            // 播放按钮添加摇晃动画
            bannerPlayButton.post {
                // Runs in a posted block so the button has been laid out and its width and height
                // give a real pivot.
                animateBannerPlayButton()
            }
            // 延迟隐藏广告横幅
            handler.postDelayed({ hideBanner() }, bannerDelayMs)
        } else bannerView.visibility = View.GONE
    }

    protected abstract fun shouldShowBanner(): Boolean

    protected abstract fun bindBannerViews(
        iconView: ImageView, titleView: TextView, descView: TextView
    )

    private fun animateBannerPlayButton() {
        val pivotX = bannerPlayButton.width / 2f
        val pivotY = bannerPlayButton.height / 2f
        bannerPlayButton.pivotX = pivotX
        bannerPlayButton.pivotY = pivotY

        // Rocks five degrees each way and back to rest; with 500 ms, REVERSE and INFINITE, the
        // wobble never stops on its own.
        val rotationValues = floatArrayOf(0.0f, -5f, 5f, -5f, 5f, 0f)

        ObjectAnimator.ofFloat(bannerPlayButton, "rotation", *rotationValues).apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    private fun hideBanner() {
        // Moves the banner down by its own full height, measured when the delayed call runs.
        val targetTranslation = bannerView.height.toFloat()
        ObjectAnimator.ofFloat(bannerView, "translationY", 0f, targetTranslation).apply {
            duration = 300
            interpolator = AccelerateInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) = Unit

                // Only a completed slide hides the view; a cancelled one leaves it visible.
                override fun onAnimationEnd(animation: Animator) {
                    bannerPlayButton.clearAnimation()
                    bannerView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationStart(animation: Animator) = Unit
            })
            start()
        }
    }

    private fun toggleMute() {
        player?.run {
            // The new volume is chosen from muted before it flips. With no player, only the flag
            // changes, and initPlayer applies it on the next build.
            setVolume(if (muted) 1f else 0f)
        }
        muted = !muted
        onMuteStateChanged(muted)
    }

    private fun showFeedbackDialog() {
        FeedbackDialog().show(this) {
            Toast.makeText(this, getString(R.string.td_submit_success), Toast.LENGTH_LONG).show()
            // Whatever the dialog hands back is forwarded unchanged, after the success toast.
            onFeedBackSubmit(it)
        }
    }

    private fun showEndCard() {
        // Releases the player and sets isActive to false, so resuming never restarts the video
        // under the end card.
        updatePlaybackState(false)
        buttonsContainer.visibility = View.GONE
        // The end card fills the container and covers the video, while the buttons row is hidden.
        containerView.addView(
            createEndCardView(),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        onEndCardImpressed()
    }

    private fun showSkipCloseButton() {
        skipTextView.visibility = View.GONE
        closeBtn.visibility = View.VISIBLE
    }

    fun updateSkipCountdown(timeLeft: Int) {
        // The parameter holds seconds played. For example, with skipDelaySeconds 5 and 2 seconds
        // played, the text shows 3.
        if (timeLeft < skipDelaySeconds) {
            val countDown = skipDelaySeconds - timeLeft
            skipTextView.text = String.format(
                resources.getString(R.string.td_skip_after_seconds),
                countDown
            )
        }
        // 到时间显示关闭按钮
        if (timeLeft >= skipDelaySeconds && !closeShown) {
            closeShown = true
            showSkipCloseButton()
        }
    }

    protected abstract val skipDelaySeconds: Int

    /**
     * Reports progress as D() divided by q() times 100, truncated, and reports D() over 1000,
     * rounded, as seconds played, so 2600 becomes 3.
     */
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            player?.run {
                val currentPosition = D().toFloat()
                val duration: Long = q()

                val playedTime = (currentPosition / 1000f).roundToInt()
                updateSkipCountdown(playedTime)
                onProgressChanged(
                    (currentPosition / duration * 100).toInt(),
                    playedTime
                )
            }
            // Reposts itself even when the player is null; only stopProgressTimer ends the chain.
            handler.postDelayed(this, progressIntervalMs)
        }
    }

    private fun startProgressTimer() {
        // A ready state reached again after buffering or a seek keeps the one running chain
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
    }

    /**
     * The delayed hideBanner stays posted, so the banner still hides after a pause.
     */
    private fun stopProgressTimer() {
        // 关闭定时器
        handler.removeCallbacks(progressRunnable)
    }

    /**
     * true (pause) keeps the view references for the rebuilt player. false also drops the texture
     * view and frame, and onResume then stops rebuilding. The player is released, and its position
     * saved unless the video has finished.
     */
    private fun updatePlaybackState(isActive: Boolean) {
        // Also switches onPause and onResume on or off, as the isActive field describes.
        this.isActive = isActive
        // 保存为绝对时间
        player?.run {
            // Skipped once the video has finished, so the Long.MIN_VALUE marker is never
            // overwritten.
            if (savedPositionMs != Long.MIN_VALUE) {
                savedPositionMs = max(C.TIME_UNSET, D())
            }
            a()
            // A null player lets the next initPlayer build a new one and makes the video listener
            // return early.
            player = null
        }
        if (!isActive) {
            videoTextureView = null
            exoContentFrame = null
        }
    }

    /**
     * Called on every player build, including each rebuild after a pause.
     */
    protected abstract fun buildMediaSource(): MediaSource

    /**
     * Used only to load the first-frame background in bindViews.
     */
    abstract val videoUrl: String

    /**
     * Takes precedence over endCardImageUrl when both are set and non-empty.
     */
    abstract val endCardHtml: String?

    abstract val endCardImageUrl: String?

    private fun createEndCardView(): View {
        // Inflated without a parent; showEndCard supplies the match-parent size when it adds the
        // view.
        val endCardView = LayoutInflater.from(this).inflate(R.layout.td_endcard, null, false) as FrameLayout
        val closeView = endCardView.findViewById<ImageView>(R.id.td_iv_endcard_close)
        closeView.setOnClickListener { finish() }
        val contentContainer: ViewGroup = endCardView.findViewById(R.id.td_endcard_container)
        val endCardContent = createEndCardContent()
        // With no HTML and no image, the empty container takes the click instead.
        if (endCardContent != null)
            contentContainer.addView(
                endCardContent,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        else contentContainer.setOnClickListener { onEndCardClicked() }
        // Keeps the close view drawn above the content added to the container.
        endCardView.bringChildToFront(closeView)
        return endCardView
    }

    private fun createEndCardContent(): View? {
        if (!endCardHtml.isNullOrEmpty()) {
            return ClickableWebView(this).also {
                it.setClickCallback {
                    onEndCardClicked()
                }
                it.loadDataWithBaseURL(
                    null,
                    endCardHtml ?: "",
                    "text/html",
                    "utf-8",
                    null
                )
                // Kept so releaseWebView can tear it down in onDestroy.
                endCardWebView = it
            }
        } else if (!endCardImageUrl.isNullOrEmpty()) {
            val cardView = BeautifulImageView(this)
            cardView.setOnClickListener { onEndCardClicked() }
            // The URL was already checked to be non-empty, so the empty fallback only satisfies
            // the type.
            cardView.setImageUrl(endCardImageUrl ?: "")
            return cardView
        }
        return null
    }

    private fun clearAnimations() {
        // Called from onDestroy, next to the handler cleanup that drops the pending hideBanner.
        bannerPlayButton.clearAnimation()
        bannerView.clearAnimation()
    }

    private fun releaseWebView() {
        endCardWebView?.run {
            // Loads a blank page, detaches the view and stops loading, then turns off JavaScript,
            // clears history and cache, and destroys the view. Clearing the field makes any later
            // call do nothing.
            loadUrl("about:blank")
            (parent as ViewGroup?)?.removeView(this)
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            clearCache(true)
            removeAllViewsInLayout()
            removeAllViews()
            destroy()
            endCardWebView = null
        }
    }
}

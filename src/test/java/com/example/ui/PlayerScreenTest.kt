/*
 * Tests the player screen. A channel clicked in Live Channels plays in a VideoView found by
 * walking the activity's view tree, whose URI Robolectric's shadow records. The tests cover the
 * overlay, previous and next wrap-around, back handling, D-pad and channel keys, and the favourite
 * control. playFirstChannel must run first in each test because it sets scenario, which playing,
 * press and pressBack all use.
 */
package com.example.ui

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.local.AppDatabase
import com.example.data.model.IPTVChannel
import com.example.launchAppWithPlaylist
import com.example.m3u
import com.example.openTab
import com.example.serve
import com.example.streamUrl
import com.example.waitFor
import com.example.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = MockWebServer()
    /**
     * Set by playFirstChannel; a helper called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun tearDown() = server.shutdown()

    /** Starts the app and plays the first of three channels from the Live Channels tab. */
    private fun playFirstChannel() {
        // The order Alpha, Beta, Gamma is the list that previous and next step through and wrap
        // around.
        scenario = rule.launchAppWithPlaylist(server.serve("/list.m3u", m3u("Alpha" to "News", "Beta" to "News", "Gamma" to "Sports")))
        rule.openTab("Live Channels")
        rule.waitForText("Alpha")
        rule.onNodeWithText("Alpha").performClick()
        rule.waitForIdle()
    }

    private fun playing(): String? {
        rule.waitForIdle()
        var url: String? = null
        // onActivity runs on the main thread, and the local var carries the URI back out. It stays
        // null when no VideoView is in the hierarchy, meaning the player is closed.
        scenario.onActivity { url = findVideoView(it.window.decorView)?.let { view -> shadowOf(view).videoURIString } }
        return url
    }

    /**
     * Depth-first search over the children, returning the first VideoView found.
     */
    private fun findVideoView(view: View): VideoView? = when (view) {
        is VideoView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findVideoView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Only a key-down event is sent, with no matching key-up.
     */
    private fun press(keyCode: Int) = scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) }

    /**
     * Goes through the dispatcher so that registered back callbacks run as they would for a real
     * back press.
     */
    private fun pressBack() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun aClickedChannelPlaysFullScreenWithItsOverlay() {
        playFirstChannel()
        assertEquals(streamUrl("Alpha"), playing())
        rule.onNodeWithText("Alpha").assertExists()
        // The overlay shows the playing channel's category as well as its name.
        rule.onNodeWithText("News").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        // A null URI means the player view is gone, and Sync now shows the home screen is back.
        assertEquals(null, playing())
        rule.onNodeWithText("Sync now").assertExists()
    }

    @Test
    fun previousAndNextWrapAroundTheList() {
        playFirstChannel()
        // Previous from the first channel wraps to the last, Gamma. Next from Gamma wraps back to
        // Alpha.
        rule.onNodeWithContentDescription("Previous channel").performClick()
        assertEquals(streamUrl("Gamma"), playing())
        rule.onNodeWithContentDescription("Next channel").performClick()
        assertEquals(streamUrl("Alpha"), playing())
    }

    @Test
    fun backHidesTheOverlayFirstThenReturnsHome() {
        playFirstChannel()
        // The first back only hides the overlay; playback of Alpha continues.
        pressBack()
        rule.onNodeWithContentDescription("Next channel").assertDoesNotExist()
        assertEquals(streamUrl("Alpha"), playing())
        // A tap anywhere brings the overlay back, so two backs are needed to leave.
        rule.onRoot().performClick()
        rule.onNodeWithContentDescription("Next channel").assertExists()
        pressBack()
        pressBack()
        assertEquals(null, playing())
        rule.onNodeWithText("Sync now").assertExists()
    }

    @Test
    fun dpadZapsWhileTheOverlayIsHiddenAndChannelKeysZapAlways() {
        playFirstChannel()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // With the overlay shown, RIGHT stays in the overlay and the channel does not change.
        assertEquals("overlay shown: D-pad moves focus", streamUrl("Alpha"), playing())
        // A zap shows the overlay again, so back hides it before each D-pad zap.
        pressBack()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(streamUrl("Beta"), playing())
        pressBack()
        // LEFT steps back from Beta to Alpha. UP then steps back again and wraps from Alpha to
        // Gamma.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        pressBack()
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(streamUrl("Gamma"), playing())
        pressBack()
        // CENTER with the overlay hidden shows it again.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        rule.onNodeWithContentDescription("Next channel").assertExists()
        // Channel keys zap even with the overlay shown: DOWN steps forward and wraps from Gamma to
        // Alpha, and UP steps back to Gamma.
        press(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(streamUrl("Alpha"), playing())
        press(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(streamUrl("Gamma"), playing())
    }

    @Test
    fun theFavouriteControlTogglesThePlayingChannel() {
        playFirstChannel()
        // This is the same singleton the app uses, because launchAppWithPlaylist reset it before
        // launch.
        val favorites = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).channelDao()
        rule.onNodeWithContentDescription("Add to favorites").performClick()
        // Waits for the control's description to flip, which shows the write was reflected before
        // the database is read.
        rule.waitFor { rule.onAllNodes(hasContentDescription("Remove from favorites")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Alpha"), runBlocking { favorites.getFavoriteChannels().first() }.map { it.name })
        rule.onNodeWithContentDescription("Remove from favorites").performClick()
        rule.waitFor { rule.onAllNodes(hasContentDescription("Add to favorites")).fetchSemanticsNodes().isNotEmpty() }
        // After removal the favourites query returns an empty list.
        assertEquals(emptyList<IPTVChannel>(), runBlocking { favorites.getFavoriteChannels().first() })
    }
}

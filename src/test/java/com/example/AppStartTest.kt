/*
 * Robolectric tests that start the real app. One serves an M3U playlist from a local MockWebServer
 * and checks that start-up sync puts its channels on screen. The other checks that a crash is
 * logged, shown on the next launch, and removed when dismissed.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * JUnit creates a new instance for each test, so every test gets its own server, which
     * tearDown shuts down.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun startUpSyncsTheActivePlaylistAndItsChannelsReachTheScreen() {
        val url = server.serve("/start.m3u", m3u("Morning News" to "News", "Cup Final" to "Sports"))
        rule.launchAppWithPlaylist(url, name = "Local List")

        // Robolectric's shadow records Toasts, and this text must match the app's success message
        // exactly.
        assertEquals("Auto-updated channel list successfully", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Local List").assertIsDisplayed()
        rule.openTab("Live Channels")
        // Channels appear asynchronously after the sync, so the test waits for the first one; the
        // second is then asserted directly.
        rule.waitForText("Morning News")
        rule.onNodeWithText("Cup Final").assertIsDisplayed()
    }

    @Test
    fun crashIsSavedAndShownOnTheNextStartUntilDismissed() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        var handedOn: Throwable? = null
        // Installed before launch, so the handler the app installs wraps this one; the assertSame
        // below shows the crash was passed on unchanged.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        try {
            freshDatabase()
            val crash = IllegalStateException("decoder exploded")
            ActivityScenario.launch(MainActivity::class.java).use {
                // Calling the handler directly, instead of throwing, keeps the test thread alive.
                Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            }
            assertSame(crash, handedOn)
            val log = File(ApplicationProvider.getApplicationContext<android.app.Application>().filesDir, "crash_log.txt")

            ActivityScenario.launch(MainActivity::class.java).use {
                rule.onNodeWithText("CRASH DETECTED IN PREVIOUS LAUNCH").assertIsDisplayed()
                rule.onNodeWithText("decoder exploded", substring = true).assertIsDisplayed()
                rule.onNodeWithText("DISMISS").performClick()
                rule.waitForIdle()
                rule.onNodeWithText("CRASH DETECTED IN PREVIOUS LAUNCH").assertDoesNotExist()
                // Dismissing must delete the log, or the banner would return on the next start.
                assertFalse(log.exists())
            }
        } finally {
            // Restores the JVM-wide handler so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}

/*
 * UI tests that drive MainActivity through the Compose rule after launchAppWithPlaylist seeds
 * "Test List", served with two News channels and one Sports channel. They cover adding, selecting
 * and deleting playlists, and a sync that races a playlist switch. They also cover category chips
 * and search, favourites, the sidebar, and the progress indicator and toast of Sync now. Tests
 * replace the server's dispatcher when they need delays or error codes.
 */
package com.example.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.launchAppWithPlaylist
import com.example.m3u
import com.example.openTab
import com.example.serve
import com.example.waitFor
import com.example.waitForText
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun launch() = rule.launchAppWithPlaylist(
        server.serve("/first.m3u", m3u("Morning News" to "News", "Evening News" to "News", "Cup Final" to "Sports"))
    )

    @Test
    fun playlistsAreAddedSelectedAndDeleted() {
        launch()
        val url = server.serve("/second.m3u", m3u("Cartoon Time" to "Kids"))
        rule.openTab("M3U Playlists")
        rule.onNodeWithText("Playlist name").performTextInput("Second")
        // Add stays disabled until the URL is filled in as well as the name.
        rule.onNodeWithText("Add").assertIsNotEnabled()
        rule.onNodeWithText("Playlist URL").performTextInput(url)
        rule.onNodeWithText("Add").assertIsEnabled().performClick()
        rule.waitForText("Second")
        rule.openTab("Live Channels")
        // After Add, Live Channels shows only the new list's channel, so the added playlist has
        // become the active one.
        rule.waitForText("Cartoon Time")
        rule.onNodeWithText("Morning News").assertDoesNotExist()

        rule.openTab("M3U Playlists")
        // Clicking a playlist row makes it active again.
        rule.onNodeWithText("Test List").performClick()
        rule.openTab("Live Channels")
        rule.waitForText("Morning News")
        rule.onNodeWithText("Cartoon Time").assertDoesNotExist()

        // Second, selected while Test List syncs, keeps its channels once that sync ends.
        server.dispatcher = object : Dispatcher() {
            // Every path, /second.m3u included, now answers with Morning News only after a 500 ms
            // delay. Cartoon Time can therefore only come from Second's stored rows. The delay
            // keeps Test List's sync in flight while Second is selected.
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(m3u("Morning News" to "News")).setHeadersDelay(500, TimeUnit.MILLISECONDS)
        }
        // Cleared so the wait matches only the toast of this sync.
        ShadowToast.reset()
        rule.openTab("Home")
        rule.onNodeWithText("Sync now").performClick()
        rule.openTab("M3U Playlists")
        rule.onNodeWithText("Second").performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "Successfully synced channel list" }
        // Gives any work still following the toast time to land, so a wrong overwrite of the
        // channel list would show below.
        Thread.sleep(300)
        rule.openTab("Live Channels")
        rule.waitForText("Cartoon Time")
        rule.onNodeWithText("Morning News").assertDoesNotExist()

        rule.openTab("M3U Playlists")
        // Each delete control's description carries the playlist name.
        rule.onNodeWithContentDescription("Delete Second").performClick()
        rule.waitFor { rule.onAllNodes(hasText("Second")).fetchSemanticsNodes().isEmpty() }
        // Deleting Second leaves Test List in the list.
        rule.onNodeWithText("Test List").assertIsDisplayed()
    }

    @Test
    fun categoryChipsAndSearchNarrowTheChannels() {
        launch()
        rule.openTab("Live Channels")
        rule.waitForText("Cup Final")
        // "Sports" is also a channel's category text. isSelectable restricts the match to the
        // chip.
        rule.onNode(hasText("Sports") and isSelectable()).performClick()
        rule.onNodeWithText("Cup Final").assertIsDisplayed()
        rule.onNodeWithText("Morning News").assertDoesNotExist()

        // Back to All first so the search runs over every category.
        rule.onNode(hasText("All") and isSelectable()).performClick()
        // Lower-case "evening" still finds "Evening News", so the search ignores case.
        rule.onNodeWithText("Search channels").performTextInput("evening")
        rule.onNodeWithText("Evening News").assertIsDisplayed()
        rule.onNodeWithText("Morning News").assertDoesNotExist()
        rule.onNodeWithText("Cup Final").assertDoesNotExist()
    }

    @Test
    fun aFavouriteToggledOnARowShowsUnderMyFavorites() {
        launch()
        rule.openTab("My Favorites")
        // The empty state shows before any favourite exists.
        rule.onNodeWithText("No favorite channels yet").assertIsDisplayed()
        rule.openTab("Live Channels")
        rule.waitForText("Cup Final")
        // Each row's favourite control names its channel in the description.
        rule.onNodeWithContentDescription("Add Cup Final to favorites").performClick()
        rule.openTab("My Favorites")
        rule.waitForText("Cup Final")
        rule.onNodeWithText("Morning News").assertDoesNotExist()
    }

    @Test
    fun expandingTheSidebarShowsTheTabTitles() {
        launch()
        // While the sidebar is collapsed, no tab title is shown as text.
        rule.onNodeWithText("My Favorites").assertDoesNotExist()
        rule.onNodeWithContentDescription("Expand sidebar").performClick()
        for (title in listOf("Home", "Live Channels", "My Favorites", "M3U Playlists")) {
            rule.onNodeWithText(title).assertIsDisplayed()
        }
        rule.onNodeWithContentDescription("Collapse sidebar").performClick()
        rule.onNodeWithText("My Favorites").assertDoesNotExist()
    }

    @Test
    fun syncNowShowsProgressThenItsResultOnce() {
        launch()
        // Matches any node that carries progress range info, meaning a progress indicator is
        // shown.
        val progress = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        // Runs a failing sync first, then a successful one, on the same screen. The 404 still
        // sends a body, so the message must come from the status code.
        for ((code, message) in listOf(404 to "HTTP error 404", 200 to "Successfully synced channel list")) {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    MockResponse().setResponseCode(code).setBody(m3u("Cup Final" to "Sports")).setHeadersDelay(300, TimeUnit.MILLISECONDS)
            }
            ShadowToast.reset()
            rule.onNodeWithText("Sync now").performClick()
            rule.waitFor { rule.onAllNodes(progress).fetchSemanticsNodes().isNotEmpty() }
            rule.waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            rule.onNode(progress).assertDoesNotExist()
            // Exactly one toast per sync since the reset, so the result is reported once.
            assertEquals(1, ShadowToast.shownToastCount())
        }
    }
}

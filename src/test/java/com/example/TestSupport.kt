/*
 * Shared helpers for the Robolectric tests: resetting the database, building M3U bodies and
 * serving them from MockWebServer, seeding playlists and launching the app, and polling waits on
 * the Compose rule. A UI test usually serves a body first and passes the returned URL to
 * launchAppWithPlaylist. It then uses openTab and waitForText. m3u and streamUrl share one
 * name-to-URL rule, so a test can compare what the player plays with streamUrl(name).
 */
package com.example

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.model.PlaylistSource
import com.example.data.repository.ChannelRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.shadows.ShadowToast

/** Robolectric keeps AppDatabase's static instance between tests: each test starts on a new one. */
fun freshDatabase(): AppDatabase {
    // Reads the singleton field reflectively; isAccessible lets the test read and write it
    // whatever its visibility.
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    // Clearing the field makes getDatabase build a new instance. Deleting the file then ensures
    // that no rows carry over from an earlier test.
    field.set(null, null)
    ApplicationProvider.getApplicationContext<android.app.Application>().deleteDatabase("sparkplay_tv_database")
    return AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
}

/** An M3U body with one channel per "name" to "group" pair; stream URLs derive from the names. */
fun m3u(vararg channels: Pair<String, String>): String =
    "#EXTM3U\n" + channels.joinToString("") { (name, group) ->
        "#EXTINF:-1 group-title=\"$group\",$name\n${streamUrl(name)}\n"
    }

fun streamUrl(name: String) = "http://streams.test/${name.replace(' ', '-')}.m3u8"

/** Answers each path with its body, and any other path with 404. */
class PathDispatcher : Dispatcher() {
    /**
     * Keys are compared with the request path exactly as received, so "/list.m3u" matches only
     * that path.
     */
    val bodies = mutableMapOf<String, String>()
    override fun dispatch(request: RecordedRequest): MockResponse =
        bodies[request.path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
}

/** Serves [body] at [path] beside what the server already serves; returns the URL. */
fun MockWebServer.serve(path: String, body: String): String {
    // Reuses the installed PathDispatcher so paths served earlier stay served. If a test has
    // swapped in another dispatcher, a new, empty PathDispatcher replaces it. Serving a path again
    // overwrites its body.
    val paths = dispatcher as? PathDispatcher ?: PathDispatcher().also { dispatcher = it }
    paths.bodies[path] = body
    return url(path).toString()
}

/**
 * Seeds the database as a user's earlier session would have left it: the default playlist,
 * inactive, beside an active one at [url]; then launches MainActivity and waits for the start-up
 * sync to report.
 */
fun ComposeTestRule.launchAppWithPlaylist(url: String, name: String = "Test List"): ActivityScenario<MainActivity> {
    // The database is reset before seeding, so the inserted rows are the only playlists and the
    // app opens the same new singleton.
    val dao = freshDatabase().playlistDao()
    runBlocking {
        // With rows already present, the repository's add-default-if-empty step finds nothing to
        // do, as after an earlier session.
        dao.insertPlaylist(PlaylistSource(name = ChannelRepository.DEFAULT_PLAYLIST_NAME, url = ChannelRepository.DEFAULT_PLAYLIST_URL))
        dao.insertPlaylist(PlaylistSource(name = name, url = url, isActive = true))
    }
    // Clearing toasts first means the wait below can only be satisfied by this launch's start-up
    // report. The report may say the sync succeeded or failed.
    ShadowToast.reset()
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    waitFor { ShadowToast.getTextOfLatestToast() != null }
    return scenario
}

fun ComposeTestRule.openTab(title: String) {
    // Tabs are found by content description, which stays present while the sidebar is collapsed
    // and its titles are hidden.
    onNodeWithContentDescription(title).performClick()
    waitForIdle()
}

/** Idles the main looper, where work coming back from IO threads runs, until [condition] holds. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) {
    // The deadline is wall-clock time, because IO threads keep working between idles whatever the
    // test clock does.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        // The condition is checked only after the main looper and Compose are idle, so state
        // posted back from IO threads is visible.
        waitForIdle()
        if (condition()) return
        // check throws IllegalStateException once 10 s have passed. The 20 ms sleep gives
        // background work time between polls.
        check(System.currentTimeMillis() < deadline) { "Condition still not met after 10 s" }
        Thread.sleep(20)
    }
}

/**
 * hasText matches whole text and is case-sensitive by default, and a node already on screen
 * satisfies the wait at once.
 */
fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

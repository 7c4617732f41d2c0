/*
 * Exercises ChannelRepository against a real Room database and playlists served from
 * MockWebServer. It covers stored channels, favourites that survive a resync, the messages of
 * failed syncs, adding the default playlist, handing on the active playlist on select and delete,
 * and toggling favourites. setUp gives each test a new database and repository, and tearDown stops
 * the server.
 */
package com.example.data

import com.example.data.local.AppDatabase
import com.example.data.model.PlaylistSource
import com.example.data.repository.ChannelRepository
import com.example.freshDatabase
import com.example.m3u
import com.example.serve
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelRepositoryTest {
    private val server = MockWebServer()
    private lateinit var db: AppDatabase
    private lateinit var repository: ChannelRepository

    @Before
    fun setUp() {
        db = freshDatabase()
        repository = ChannelRepository(db.channelDao(), db.playlistDao())
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Pairs each channel's name with its favourite flag in the DAO's order, since the tests
     * compare whole ordered lists.
     */
    private suspend fun stored(playlistId: Int) =
        db.channelDao().getChannelsByPlaylist(playlistId).first().map { it.name to it.isFavorite }

    @Test
    fun syncStoresChannelsAndAResyncKeepsFavouritesByStreamUrl() = runBlocking {
        val url = server.serve("/list.m3u", m3u("One" to "News", "Two" to "Sports"))
        val id = repository.addPlaylist("List", url).toInt()
        val added = db.playlistDao().getPlaylistById(id)!!.lastUpdated
        // The short sleep lets the sync's lastUpdated compare strictly greater than the value set
        // when the playlist was added.
        Thread.sleep(5)

        assertTrue(repository.syncPlaylist(id).isSuccess)
        assertEquals(listOf("One" to false, "Two" to false), stored(id))
        assertTrue(db.playlistDao().getPlaylistById(id)!!.lastUpdated > added)

        // The channel is looked up by name so the test does not depend on row ids.
        val two = db.channelDao().getChannelsByPlaylist(id).first().first { it.name == "Two" }
        repository.toggleFavorite(two.id, true)
        // Serving the same path again replaces the body: One disappears, Two stays with the same
        // stream URL and Three is new, so Two's favourite must carry across.
        server.serve("/list.m3u", m3u("Two" to "Sports", "Three" to "Movies"))
        assertTrue(repository.syncPlaylist(id).isSuccess)
        assertEquals(listOf("Two" to true, "Three" to false), stored(id))
        // With One gone, News drops out and the remaining categories come back sorted: Movies
        // before Sports.
        assertEquals(listOf("Movies", "Sports"), repository.getAllCategoriesForPlaylist(id).first())
    }

    @Test
    fun failedSyncsReportAnErrorAndLeaveStoredChannelsAlone() = runBlocking {
        val url = server.serve("/list.m3u", m3u("One" to "News"))
        val id = repository.addPlaylist("List", url).toInt()
        // The first, successful sync stores One, the baseline that each failure below must leave
        // untouched.
        repository.syncPlaylist(id)

        // A whitespace-only body counts as empty. A header with no URL line after it parses to no
        // channels.
        val failures = mapOf(
            MockResponse().setResponseCode(404) to "HTTP error 404",
            MockResponse().setBody("  \n") to "Downloaded M3U content is empty",
            MockResponse().setBody("#EXTM3U\n#EXTINF:-1,Nothing after me\n") to "No valid channels parsed from M3U playlist"
        )
        for ((response, message) in failures) {
            // Each case installs a dispatcher that answers every request with that one response.
            server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
                override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = response
            }
            assertEquals(message, repository.syncPlaylist(id).exceptionOrNull()?.message)
            assertEquals(listOf("One" to false), stored(id))
        }
        assertEquals("Playlist ID not found", repository.syncPlaylist(999).exceptionOrNull()?.message)

        // With the server stopped the request cannot connect. Only failure is checked here, not a
        // particular message.
        server.shutdown()
        assertTrue(repository.syncPlaylist(id).isFailure)
        assertEquals(listOf("One" to false), stored(id))
    }

    @Test
    fun preloadAddsTheDefaultPlaylistOnlyToAnEmptyListAndMakesItActive() = runBlocking {
        repository.preloadDefaultPlaylistIfEmpty()
        // The second call must add nothing; single() would throw if a duplicate had been inserted.
        repository.preloadDefaultPlaylistIfEmpty()
        val default = repository.allPlaylists.first().single()
        assertEquals(ChannelRepository.DEFAULT_PLAYLIST_URL to true, default.url to default.isActive)

        // Mine is made active before the default is deleted, so the list is never empty and the
        // later preload adds nothing back.
        repository.selectPlaylist(repository.addPlaylist("Mine", "http://mine.test/a.m3u").toInt())
        repository.deletePlaylist(default)
        repository.preloadDefaultPlaylistIfEmpty()
        assertEquals(listOf("Mine" to true), repository.allPlaylists.first().map { it.name to it.isActive })
    }

    @Test
    fun selectingLeavesOneActiveAndDeletingTheActiveOneHandsOnToTheFirstRemaining() = runBlocking {
        val dao = db.playlistDao()
        // lastUpdated values 1, 2 and 3 fix the order the DAO lists playlists in, and Newest
        // starts as the active one.
        dao.insertPlaylist(PlaylistSource(name = "Older", url = "http://a.test", lastUpdated = 1))
        val chosen = dao.insertPlaylist(PlaylistSource(name = "Chosen", url = server.serve("/c.m3u", m3u("C1" to "News")), lastUpdated = 2)).toInt()
        dao.insertPlaylist(PlaylistSource(name = "Newest", url = "http://n.test", isActive = true, lastUpdated = 3))

        repository.selectPlaylist(chosen)
        // Selecting Chosen must deactivate Newest, leaving exactly one active row.
        assertEquals(listOf("Chosen"), repository.allPlaylists.first().filter { it.isActive }.map { it.name })
        repository.syncPlaylist(chosen)
        val synced = dao.getPlaylistById(chosen)!!

        // Deleting the active playlist removes its channels. Activity passes to the first entry of
        // allPlaylists, here Newest, which is listed before Older.
        repository.deletePlaylist(synced)
        assertEquals(emptyList<Pair<String, Boolean>>(), stored(chosen))
        assertEquals(listOf("Newest" to true, "Older" to false), repository.allPlaylists.first().map { it.name to it.isActive })
    }

    @Test
    fun toggledFavouriteShowsInFavouritesAndGoesBackOut() = runBlocking {
        val id = repository.addPlaylist("List", server.serve("/list.m3u", m3u("One" to "News", "Two" to "News"))).toInt()
        repository.syncPlaylist(id)
        // With the body's order, the first stored channel is One.
        val one = db.channelDao().getChannelsByPlaylist(id).first().first()

        repository.toggleFavorite(one.id, true)
        assertEquals(listOf("One"), repository.getFavoriteChannels().first().map { it.name })
        // Toggling back to false removes the channel from the favourites flow.
        repository.toggleFavorite(one.id, false)
        assertEquals(emptyList<String>(), repository.getFavoriteChannels().first().map { it.name })
    }
}

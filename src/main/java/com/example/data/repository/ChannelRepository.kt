/*
 * Manages playlists and their channels on top of two DAOs, running each suspend call on the IO
 * dispatcher. Playlists are added inactive and become active through selectPlaylist, while
 * deletePlaylist and preloadDefaultPlaylistIfEmpty pick a fallback when none is active.
 * syncPlaylist downloads a playlist's M3U text with one shared HTTP client, parses it, carries
 * over favorite flags matched by stream URL, then replaces that playlist's stored channels and
 * stamps its update time. Reads are exposed as flows taken straight from the DAOs.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.local.ChannelDao
import com.example.data.local.PlaylistDao
import com.example.data.model.IPTVChannel
import com.example.data.model.PlaylistSource
import com.example.data.parser.M3uParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class ChannelRepository(private val channelDao: ChannelDao, private val playlistDao: PlaylistDao) {

    private val TAG = "ChannelRepository"
    /**
     * One client serves every sync; a connect waits up to 15 seconds and a read up to 20, after
     * which the call throws and syncPlaylist returns that exception as a failure.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    companion object {
        const val DEFAULT_PLAYLIST_URL = "http://tv-playlist.example/tv/tv.m3u"
        const val DEFAULT_PLAYLIST_NAME = "Spark Play TV"
    }

    val allPlaylists: Flow<List<PlaylistSource>> = playlistDao.getAllPlaylists()
    val activePlaylistFlow: Flow<PlaylistSource?> = playlistDao.getActivePlaylistFlow()

    /**
     * The IO context only covers obtaining the flow; its queries run wherever the caller collects
     * it.
     */
    suspend fun getChannelsForActivePlaylist(playlistId: Int): Flow<List<IPTVChannel>> = withContext(Dispatchers.IO) {
        channelDao.getChannelsByPlaylist(playlistId)
    }

    fun getFavoriteChannels(): Flow<List<IPTVChannel>> = channelDao.getFavoriteChannels()

    fun getAllCategoriesForPlaylist(playlistId: Int): Flow<List<String>> = channelDao.getCategoriesByPlaylist(playlistId)

    suspend fun toggleFavorite(channelId: Int, isFav: Boolean) = withContext(Dispatchers.IO) {
        channelDao.updateFavoriteStatus(channelId, isFav)
    }

    /**
     * The new row is inactive, so the current selection stays until selectPlaylist is called; the
     * Long is whatever insertPlaylist returns.
     */
    suspend fun addPlaylist(name: String, url: String): Long = withContext(Dispatchers.IO) {
        val newPlaylist = PlaylistSource(
            name = name,
            url = url,
            isActive = false
        )
        playlistDao.insertPlaylist(newPlaylist)
    }

    suspend fun selectPlaylist(playlistId: Int) = withContext(Dispatchers.IO) {
        playlistDao.setActivePlaylist(playlistId)
    }

    suspend fun deletePlaylist(playlist: PlaylistSource) = withContext(Dispatchers.IO) {
        // The channels are cleared by the deleted playlist's id, so they go even though the
        // playlist row is already gone.
        playlistDao.deletePlaylist(playlist)
        // Also clear its channels
        channelDao.clearPlaylistChannels(playlist.id)
        
        // If no playlist is active any more, select the first remaining one
        val active = playlistDao.getActivePlaylist()
        if (active == null) {
            // firstOrNull takes only the first list the flow emits, giving a snapshot rather than
            // a subscription; the first row in DAO order becomes active, and with no rows left
            // nothing is active.
            val remaining = playlistDao.getAllPlaylists().firstOrNull() ?: emptyList()
            if (remaining.isNotEmpty()) {
                playlistDao.setActivePlaylist(remaining[0].id)
            }
        }
    }

    suspend fun preloadDefaultPlaylistIfEmpty() = withContext(Dispatchers.IO) {
        // Same snapshot read as in deletePlaylist: the first emitted list, or empty if the flow
        // emits nothing.
        val existingPlaylists = playlistDao.getAllPlaylists().firstOrNull() ?: emptyList()
        // The default is added only to an empty list, so a deleted default stays deleted.
        if (existingPlaylists.isEmpty()) {
            // Deactivate others if we add default
            existingPlaylists.forEach { p ->
                playlistDao.insertPlaylist(p.copy(isActive = false))
            }
            // The list was empty, so this active default has no other row competing for active.
            val defaultSrc = PlaylistSource(
                name = DEFAULT_PLAYLIST_NAME,
                url = DEFAULT_PLAYLIST_URL,
                isActive = true
            )
            playlistDao.insertPlaylist(defaultSrc)
            Log.d(TAG, "Preloaded default Spark Play TV playlist info.")
        } else {
            // The default is found by URL, so a renamed default still matches; if found and
            // nothing is active it is reactivated, and if absent while other playlists exist
            // nothing is added.
            val defaultSrc = existingPlaylists.find { it.url == DEFAULT_PLAYLIST_URL }
            if (defaultSrc != null) {
                // Make sure the default playlist is active if none is
                val activeSrc = playlistDao.getActivePlaylist()
                if (activeSrc == null) {
                    playlistDao.setActivePlaylist(defaultSrc.id)
                }
            } else if (existingPlaylists.isEmpty()) {
                val newDefaultSrc = PlaylistSource(
                    name = DEFAULT_PLAYLIST_NAME,
                    url = DEFAULT_PLAYLIST_URL,
                    isActive = true
                )
                playlistDao.insertPlaylist(newDefaultSrc)
                Log.d(TAG, "Preloaded default Spark Play TV playlist info.")
            }
        }
    }

    suspend fun syncPlaylist(playlistId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        // An unknown id fails at once, before any network call.
        val playlist = playlistDao.getPlaylistById(playlistId) ?: return@withContext Result.failure(Exception("Playlist ID not found"))
        try {
            Log.d(TAG, "Fetching playlist M3U from: ${playlist.url}")
            val request = Request.Builder().url(playlist.url).build()
            // execute blocks this thread until the response headers arrive; network errors throw
            // and land in the catch below.
            val response = okHttpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                // The unread body is closed before the failure is built from the status, e.g. a
                // 404 gives "HTTP error 404".
                response.close()
                return@withContext Result.failure(Exception("HTTP error ${response.code}"))
            }

            // A missing body counts as empty text and fails the blank check below; string reads
            // the whole playlist into memory.
            val m3uContent = response.body?.string() ?: ""
            if (m3uContent.isBlank()) {
                return@withContext Result.failure(Exception("Downloaded M3U content is empty"))
            }

            // Parse M3U string
            val parsedChannels = M3uParser.parse(m3uContent, playlistId)
            // Failing here leaves the stored channels untouched.
            if (parsedChannels.isEmpty()) {
                return@withContext Result.failure(Exception("No valid channels parsed from M3U playlist"))
            }

            // Store existing favorites first to carry over the 'favorite' boolean
            val existingLocalChannels = channelDao.getChannelsByPlaylist(playlistId).firstOrNull() ?: emptyList()
            // Example: if u1 was a favorite and the new list still has a channel with stream URL
            // u1, that channel comes back as a favorite; favorites whose URL vanished are dropped.
            val favoriteUrls = existingLocalChannels.filter { it.isFavorite }.map { it.streamUrl }.toSet()

            val mergedChannels = if (favoriteUrls.isNotEmpty()) {
                parsedChannels.map { ch ->
                    if (favoriteUrls.contains(ch.streamUrl)) ch.copy(isFavorite = true) else ch
                }
            } else {
                parsedChannels
            }

            // Purge old data & Insert fresh parsed list
            channelDao.clearPlaylistChannels(playlistId)
            channelDao.insertChannels(mergedChannels)

            Log.d(TAG, "Successfully synchronized ${mergedChannels.size} channels.")
            // Update timestamp on the row as it is now, so a selection made during the download stays
            playlistDao.getPlaylistById(playlistId)?.let { playlistDao.insertPlaylist(it.copy(lastUpdated = System.currentTimeMillis())) }
            
            Result.success(Unit)
        } catch (e: Exception) {
            // Any exception, whether from the network, the parser or the DAOs, is logged and
            // returned as a failure instead of being thrown to the caller.
            Log.e(TAG, "Error syncing playlist from remote URL", e)
            Result.failure(e)
        }
    }
}

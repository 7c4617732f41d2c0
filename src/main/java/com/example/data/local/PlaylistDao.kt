/*
 * Room DAO for playlist_sources, which lists playlists with the most recently updated first,
 * inserts or deletes rows, and tracks the active playlist through the isActive flag.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.example.data.model.PlaylistSource
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistDao {
    @Query("SELECT * FROM playlist_sources ORDER BY lastUpdated DESC")
    fun getAllPlaylists(): Flow<List<PlaylistSource>>

    /**
     * REPLACE overwrites a row whose id already exists and returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPlaylist(playlist: PlaylistSource): Long

    @Delete
    suspend fun deletePlaylist(playlist: PlaylistSource)

    /**
     * LIMIT 1 gives one row even if several are flagged active, and null when none are; the Flow
     * emits again whenever the table changes.
     */
    @Query("SELECT * FROM playlist_sources WHERE isActive = 1 LIMIT 1")
    fun getActivePlaylistFlow(): Flow<PlaylistSource?>

    @Query("SELECT * FROM playlist_sources WHERE isActive = 1 LIMIT 1")
    suspend fun getActivePlaylist(): PlaylistSource?

    @Query("UPDATE playlist_sources SET isActive = 0")
    suspend fun deactivateAllPlaylists()

    @Query("UPDATE playlist_sources SET isActive = 1 WHERE id = :playlistId")
    suspend fun activatePlaylist(playlistId: Int)

    // Leaves the given playlist as the only active one.
    @Transaction
    suspend fun setActivePlaylist(playlistId: Int) {
        // Clearing every flag before setting the chosen one leaves at most one active, and
        // reversing the order would clear it again; an unknown id leaves no playlist active.
        deactivateAllPlaylists()
        activatePlaylist(playlistId)
    }

    @Query("SELECT * FROM playlist_sources WHERE id = :id LIMIT 1")
    suspend fun getPlaylistById(id: Int): PlaylistSource?
}

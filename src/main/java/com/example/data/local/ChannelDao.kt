/*
 * Declares the Room queries over the iptv_channels table: reads return Flows that emit again
 * whenever that table changes, and writes are suspend calls.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.IPTVChannel
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {
    /**
     * Channels keep the order in which the playlist listed them.
     */
    @Query("SELECT * FROM iptv_channels WHERE playlistId = :playlistId ORDER BY id ASC")
    fun getChannelsByPlaylist(playlistId: Int): Flow<List<IPTVChannel>>

    /**
     * There is no playlistId filter, so favorites from every playlist appear together.
     */
    @Query("SELECT * FROM iptv_channels WHERE isFavorite = 1 ORDER BY id ASC")
    fun getFavoriteChannels(): Flow<List<IPTVChannel>>

    /**
     * DISTINCT collapses repeats, so three "News" channels and one "Sports" channel give ["News",
     * "Sports"], sorted alphabetically.
     */
    @Query("SELECT DISTINCT category FROM iptv_channels WHERE playlistId = :playlistId ORDER BY category ASC")
    fun getCategoriesByPlaylist(playlistId: Int): Flow<List<String>>

    /**
     * If the id matches no row, nothing changes and no error is raised.
     */
    @Query("UPDATE iptv_channels SET isFavorite = :isFavorite WHERE id = :channelId")
    suspend fun updateFavoriteStatus(channelId: Int, isFavorite: Boolean)

    /**
     * Removes only this playlist's channels; its playlist row and other playlists' channels stay.
     */
    @Query("DELETE FROM iptv_channels WHERE playlistId = :playlistId")
    suspend fun clearPlaylistChannels(playlistId: Int)

    /**
     * A channel with the same stream URL in the same playlist is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannels(channels: List<IPTVChannel>)
}

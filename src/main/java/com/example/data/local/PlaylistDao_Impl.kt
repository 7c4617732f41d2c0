package com.example.`data`.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.`data`.model.PlaylistSource
import javax.`annotation`.processing.Generated
import kotlin.Int
import kotlin.Long
import kotlin.String
import kotlin.Suppress
import kotlin.Unit
import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.collections.mutableListOf
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PlaylistDao_Impl(
  __db: RoomDatabase,
) : PlaylistDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlaylistSource: EntityInsertAdapter<PlaylistSource>

  private val __deleteAdapterOfPlaylistSource: EntityDeleteOrUpdateAdapter<PlaylistSource>
  init {
    this.__db = __db
    this.__insertAdapterOfPlaylistSource = object : EntityInsertAdapter<PlaylistSource>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `playlist_sources` (`id`,`name`,`url`,`isActive`,`lastUpdated`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistSource) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.url)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.lastUpdated)
      }
    }
    this.__deleteAdapterOfPlaylistSource = object :
        EntityDeleteOrUpdateAdapter<PlaylistSource>() {
      protected override fun createQuery(): String = "DELETE FROM `playlist_sources` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistSource) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  public override suspend fun insertPlaylist(playlist: PlaylistSource): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistSource.insertAndReturnId(_connection, playlist)
  }

  public override suspend fun deletePlaylist(playlist: PlaylistSource): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPlaylistSource.handle(_connection, playlist)
  }

  public override suspend fun setActivePlaylist(playlistId: Int): Unit =
      performInTransactionSuspending(__db) {
    super.setActivePlaylist(playlistId)
  }

  public override fun getAllPlaylists(): Flow<List<PlaylistSource>> {
    val _sql: String = "SELECT * FROM playlist_sources ORDER BY lastUpdated DESC"
    return createFlow(__db, false, arrayOf("playlist_sources")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readPlaylists(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getActivePlaylistFlow(): Flow<PlaylistSource?> {
    val _sql: String = "SELECT * FROM playlist_sources WHERE isActive = 1 LIMIT 1"
    return createFlow(__db, false, arrayOf("playlist_sources")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readPlaylists(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getActivePlaylist(): PlaylistSource? {
    val _sql: String = "SELECT * FROM playlist_sources WHERE isActive = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readPlaylists(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPlaylistById(id: Int): PlaylistSource? {
    val _sql: String = "SELECT * FROM playlist_sources WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id.toLong())
        readPlaylists(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deactivateAllPlaylists() {
    val _sql: String = "UPDATE playlist_sources SET isActive = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activatePlaylist(playlistId: Int) {
    val _sql: String = "UPDATE playlist_sources SET isActive = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, playlistId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readPlaylists(_stmt: SQLiteStatement): List<PlaylistSource> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
    val _result: MutableList<PlaylistSource> = mutableListOf()
    while (_stmt.step()) {
      _result.add(PlaylistSource(
          id = _stmt.getLong(_columnIndexOfId).toInt(),
          name = _stmt.getText(_columnIndexOfName),
          url = _stmt.getText(_columnIndexOfUrl),
          isActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
          lastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

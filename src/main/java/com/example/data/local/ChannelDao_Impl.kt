package com.example.`data`.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.`data`.model.IPTVChannel
import javax.`annotation`.processing.Generated
import kotlin.Boolean
import kotlin.Int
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
public class ChannelDao_Impl(
  __db: RoomDatabase,
) : ChannelDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfIPTVChannel: EntityInsertAdapter<IPTVChannel>
  init {
    this.__db = __db
    this.__insertAdapterOfIPTVChannel = object : EntityInsertAdapter<IPTVChannel>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `iptv_channels` (`id`,`name`,`logoUrl`,`category`,`streamUrl`,`isFavorite`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: IPTVChannel) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        val _tmpLogoUrl: String? = entity.logoUrl
        if (_tmpLogoUrl == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLogoUrl)
        }
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.streamUrl)
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.playlistId.toLong())
      }
    }
  }

  public override suspend fun insertChannels(channels: List<IPTVChannel>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfIPTVChannel.insert(_connection, channels)
  }

  public override fun getChannelsByPlaylist(playlistId: Int): Flow<List<IPTVChannel>> {
    val _sql: String = "SELECT * FROM iptv_channels WHERE playlistId = ? ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("iptv_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, playlistId.toLong())
        readChannels(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getFavoriteChannels(): Flow<List<IPTVChannel>> {
    val _sql: String = "SELECT * FROM iptv_channels WHERE isFavorite = 1 ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("iptv_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readChannels(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getCategoriesByPlaylist(playlistId: Int): Flow<List<String>> {
    val _sql: String =
        "SELECT DISTINCT category FROM iptv_channels WHERE playlistId = ? ORDER BY category ASC"
    return createFlow(__db, false, arrayOf("iptv_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, playlistId.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateFavoriteStatus(channelId: Int, isFavorite: Boolean) {
    val _sql: String = "UPDATE iptv_channels SET isFavorite = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _tmp: Int = if (isFavorite) 1 else 0
        _stmt.bindLong(1, _tmp.toLong())
        _stmt.bindLong(2, channelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearPlaylistChannels(playlistId: Int) {
    val _sql: String = "DELETE FROM iptv_channels WHERE playlistId = ?"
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

  private fun readChannels(_stmt: SQLiteStatement): List<IPTVChannel> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
    val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
    val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
    val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
    val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
    val _result: MutableList<IPTVChannel> = mutableListOf()
    while (_stmt.step()) {
      _result.add(IPTVChannel(
          id = _stmt.getLong(_columnIndexOfId).toInt(),
          name = _stmt.getText(_columnIndexOfName),
          logoUrl = if (_stmt.isNull(_columnIndexOfLogoUrl)) null else _stmt.getText(_columnIndexOfLogoUrl),
          category = _stmt.getText(_columnIndexOfCategory),
          streamUrl = _stmt.getText(_columnIndexOfStreamUrl),
          isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
          playlistId = _stmt.getLong(_columnIndexOfPlaylistId).toInt()))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

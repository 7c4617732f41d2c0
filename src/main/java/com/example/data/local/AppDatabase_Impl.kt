package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
        "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _channelDao: Lazy<ChannelDao> = lazy {
    ChannelDao_Impl(this)
  }

  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "3526effca9efa6aa683949e196450a9e", "25bc7ccea553647deb77b1585841521e") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `iptv_channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `logoUrl` TEXT, `category` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_iptv_channels_streamUrl_playlistId` ON `iptv_channels` (`streamUrl`, `playlistId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlist_sources` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3526effca9efa6aa683949e196450a9e')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `iptv_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `playlist_sources`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsIptvChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsIptvChannels.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsIptvChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsIptvChannels.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", false, 0, null, 1))
        _columnsIptvChannels.put("category", TableInfo.Column("category", "TEXT", true, 0, null, 1))
        _columnsIptvChannels.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", true, 0, null,
            1))
        _columnsIptvChannels.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0,
            null, 1))
        _columnsIptvChannels.put("playlistId", TableInfo.Column("playlistId", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysIptvChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesIptvChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesIptvChannels.add(TableInfo.Index("index_iptv_channels_streamUrl_playlistId", true,
            listOf("streamUrl", "playlistId"), listOf("ASC", "ASC")))
        val _infoIptvChannels: TableInfo = TableInfo("iptv_channels", _columnsIptvChannels,
            _foreignKeysIptvChannels, _indicesIptvChannels)
        val _existingIptvChannels: TableInfo = TableInfo.read(connection, "iptv_channels")
        if (!_infoIptvChannels.equals(_existingIptvChannels)) {
          return ValidationResult(false, """
              |iptv_channels(com.example.data.model.IPTVChannel).
              | Expected:
              |""".trimMargin() + _infoIptvChannels + """
              |
              | Found:
              |""".trimMargin() + _existingIptvChannels)
        }
        val _columnsPlaylistSources: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlaylistSources.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsPlaylistSources.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsPlaylistSources.put("url", TableInfo.Column("url", "TEXT", true, 0, null, 1))
        _columnsPlaylistSources.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0,
            null, 1))
        _columnsPlaylistSources.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true,
            0, null, 1))
        val _foreignKeysPlaylistSources: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaylistSources: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaylistSources: TableInfo = TableInfo("playlist_sources",
            _columnsPlaylistSources, _foreignKeysPlaylistSources, _indicesPlaylistSources)
        val _existingPlaylistSources: TableInfo = TableInfo.read(connection, "playlist_sources")
        if (!_infoPlaylistSources.equals(_existingPlaylistSources)) {
          return ValidationResult(false, """
              |playlist_sources(com.example.data.model.PlaylistSource).
              | Expected:
              |""".trimMargin() + _infoPlaylistSources + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylistSources)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "iptv_channels",
        "playlist_sources")
  }

  public override fun clearAllTables() {
    super.performClear(false, "iptv_channels", "playlist_sources")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ChannelDao::class, ChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override
      fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun channelDao(): ChannelDao = _channelDao.value

  public override fun playlistDao(): PlaylistDao = _playlistDao.value
}

/*
 * Keeps one shared Room database holding the channel and playlist tables and hands out a DAO for
 * each. Callers get it through getDatabase, which builds it once from the application context
 * under a lock and returns the same object after that.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.IPTVChannel
import com.example.data.model.PlaylistSource

@Database(
    entities = [IPTVChannel::class, PlaylistSource::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao
    abstract fun playlistDao(): PlaylistDao

    companion object {
        /**
         * Volatile makes a write by one thread visible to the unlocked read in getDatabase on
         * other threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // A second check under the lock stops two threads that both saw null from each
                // building a database.
                INSTANCE?.let { return it }
                // Using the application context keeps an Activity from being held by the
                // singleton; destructive fallback drops existing data when the version changes
                // without a migration.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "sparkplay_tv_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}

/*
 * The Room database singleton, with its DAOs built on demand. getInstance always opens the
 * database with the application context; getDatabase is the same call under another name. Each DAO
 * property is a lazy delegate, created at first access and then reused, and the function accessors
 * return those same objects.
 */
package com.renvivik.screachtv.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.asset.AssetDao
import app.asset.AssetDaoImpl
import app.asset.CursorDaoImpl
import app.asset.LogEntryDao
import app.asset.LogEntryDaoImpl
import app.asset.MediaPackCursorDao
import app.asset.MediaPackDao
import app.asset.MediaPackDaoImpl
import app.asset.ViewDao
import app.asset.ViewDaoImpl

/**
 * The app's Room database: asset_table, cursor_table, media_pack_table, view_table and log_table.
 * No annotation processor runs; AppRoomDatabase_Impl is its implementation, and the DAOs are the
 * *DaoImpl classes, made once per database.
 */
abstract class AppRoomDatabase : RoomDatabase() {
    val assetDao: AssetDao by lazy { AssetDaoImpl(this) }
    val cursorDao: MediaPackCursorDao by lazy { CursorDaoImpl(this) }
    val mediaPackDao: MediaPackDao by lazy { MediaPackDaoImpl(this) }
    val viewDao: ViewDao by lazy { ViewDaoImpl(this) }
    val logDao: LogEntryDao by lazy { LogEntryDaoImpl(this) }

    fun assetDao(): AssetDao = assetDao
    fun cursorDao(): MediaPackCursorDao = cursorDao
    fun mediaPackDao(): MediaPackDao = mediaPackDao
    fun viewDao(): ViewDao = viewDao
    fun logDao(): LogEntryDao = logDao

    companion object {
        private const val NAME = "renvivik.db"

        @Volatile
        private var instance: AppRoomDatabase? = null

        /** The one database of the app, opened on first use. */
        fun getInstance(context: Context): AppRoomDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building a second database once another thread has already set instance.
                instance ?: Room.databaseBuilder(context.applicationContext, AppRoomDatabase::class.java, NAME)
                    .build()
                    .also { instance = it }
            }

        fun getDatabase(context: Context): AppRoomDatabase = getInstance(context)
    }
}

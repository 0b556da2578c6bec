/*
 * Builds the Room database's SQLite schema by hand and gives Room an open helper and an
 * invalidation tracker over the same five tables. createOpenHelper wraps a RoomOpenHelper delegate
 * whose create and drop steps run the statements in the companion lists. It then passes that
 * delegate to the configured SupportSQLiteOpenHelper factory under the configured name. TABLES is
 * shared by dropping, tracking and clearing, so a table added to CREATE must also be named there,
 * or it is neither observed nor emptied.
 */
package com.renvivik.screachtv.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * The implementation Room.databaseBuilder looks up by name, written by hand: the tables, with the
 * columns and keys the *DaoImpl statements use, and their invalidation tracker.
 */
class AppRoomDatabase_Impl : AppRoomDatabase() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // VERSION is the schema version RoomOpenHelper compares with the file's. IDENTITY is
        // passed as both the identity hash and the legacy hash.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(VERSION) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                CREATE.forEach { db.execSQL(it) }
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Keeps the opened database on RoomDatabase, then starts invalidation tracking on
                // it, which observed queries depend on.
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            // Every schema is reported as valid, without reading the tables.
            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY, IDENTITY)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build()
        )
    }

    /**
     * Tracks all of TABLES with no shadow tables or views, so a write to any of them invalidates
     * the queries that read it.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, HashMap(), HashMap(), *TABLES)

    override fun clearAllTables() {
        // The deletes are blocking SQL, so the call is refused on the main thread. All of them
        // share one transaction, so a failure part-way rolls every table back.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        beginTransaction()
        try {
            TABLES.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    private companion object {
        const val VERSION = 1
        const val IDENTITY = "renvivik-tables-1"

        /**
         * Each name here must match a table in CREATE, since it is dropped, cleared and tracked by
         * this name.
         */
        val TABLES = arrayOf("asset_table", "cursor_table", "media_pack_table", "view_table", "log_table")

        /**
         * Column names and nullability must match what the DAO statements bind and read.
         * log_table's index is AUTOINCREMENT, so its values only grow and a deleted index is not
         * reused.
         */
        val CREATE = listOf(
            "CREATE TABLE IF NOT EXISTS `asset_table` (`id` TEXT NOT NULL, `mediaId` TEXT NOT NULL, " +
                "`mediaPackId` TEXT NOT NULL, `mediaPackType` INTEGER NOT NULL, `url` TEXT NOT NULL, " +
                "`view` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `type` INTEGER NOT NULL, " +
                "`duration` INTEGER NOT NULL, `order` INTEGER NOT NULL, `createdOn` INTEGER, `updatedAt` INTEGER, " +
                "`playFrom` INTEGER, `playTo` INTEGER, `fileName` TEXT, `state` INTEGER NOT NULL, " +
                "`licenceTopic` TEXT, `expires` INTEGER, `playBackFailures` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `cursor_table` (`id` TEXT NOT NULL, `previous` TEXT NOT NULL, " +
                "`next` TEXT NOT NULL, `order` INTEGER NOT NULL, `mediaPackId` TEXT NOT NULL, `view` INTEGER NOT NULL, " +
                "`mode` INTEGER NOT NULL, `count` INTEGER NOT NULL, `playCount` INTEGER NOT NULL, `cron` TEXT, " +
                "`offset` INTEGER NOT NULL, `state` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `media_pack_table` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, " +
                "`view` INTEGER NOT NULL, `childCount` INTEGER NOT NULL, `position` INTEGER NOT NULL, " +
                "`state` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `view_table` (`id` INTEGER NOT NULL, `updated_at` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `log_table` (`level` INTEGER NOT NULL, `message` TEXT, `data` TEXT, " +
                "`createdAt` INTEGER, `index` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
        )
    }
}

/*
 * Keeps one Room database for battery_tips per process and seeds it with starter tips when the
 * database file is first created; the callback's onCreate launches an IO coroutine that gets the
 * singleton's DAO through getDatabase and calls populateDatabase.
 */
package com.brisarel.androidbatteryinfo.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(entities = [BatteryTip::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun batteryTipDao(): BatteryTipDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Second check under the lock: a thread that waited here returns the instance
                // another thread just built instead of building a second one.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "battery_tips_database"
                )
                    .addCallback(RoomDatabaseCallback(context.applicationContext)) // Pre-populate on creation
                    .build()
                INSTANCE = instance
                instance
            }
        } // end of getDatabase()
    } // end of companion object

    private class RoomDatabaseCallback(private val context: Context) : Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // The insert runs in a separate coroutine after onCreate returns, so readers can
            // briefly see an empty table until it finishes.
            CoroutineScope(Dispatchers.IO).launch {
                val dao = getDatabase(context).batteryTipDao()
                populateDatabase(dao)
            }
        } // end of onCreate()
    } // end of RoomDatabaseCallback


} // end of AppDatabase class

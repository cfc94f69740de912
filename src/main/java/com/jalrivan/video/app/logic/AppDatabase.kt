/*
 * Builds the one Room database, video.db, which holds the search history table and stores Dates as
 * epoch milliseconds through DateConverter. getInstance creates it lazily on the application
 * context, so activities never leak into it and every caller shares one instance.
 */
package com.jalrivan.video.app.logic

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.jalrivan.video.app.logic.model.SearchHistory
import dao.SearchHistoryDao
import java.util.Date

/**
 * The app's database. The search screen reads it on the main thread, so main-thread queries are allowed.
 */
@Database(entities = [SearchHistory::class], version = 1, exportSchema = false)
@TypeConverters(AppDatabase.DateConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun searchHistoryDao(): SearchHistoryDao

    /** Stores a Date as its milliseconds. */
    class DateConverter {
        @TypeConverter
        fun toTime(date: Date?): Long? = date?.time

        @TypeConverter
        fun toDate(time: Long?): Date? = time?.let { Date(it) }
    }

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The volatile read skips locking once the database exists; the second check inside
         * synchronized stops two threads that both saw null from each building a database.
         */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "video.db")
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
        }
    }
}

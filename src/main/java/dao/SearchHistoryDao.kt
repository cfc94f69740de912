/*
 * Declares the Room queries on the search history table: listing all searches, counting one name,
 * inserting a search and clearing the table.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.jalrivan.video.app.logic.model.SearchHistory

@Dao
interface SearchHistoryDao {

    /** The stored searches, oldest first. */
    @Query("SELECT * FROM SearchHistory ORDER BY date")
    fun getAll(): List<SearchHistory>

    @Query("SELECT COUNT(*) FROM SearchHistory WHERE vodName = :name")
    fun countByName(name: String): Int

    /**
     * A plain Insert aborts and throws when the vodName primary key already exists, so countByName
     * lets a caller check for the name first.
     */
    @Insert
    fun insert(searchHistory: SearchHistory)

    @Query("DELETE FROM SearchHistory")
    fun deleteAll()
}

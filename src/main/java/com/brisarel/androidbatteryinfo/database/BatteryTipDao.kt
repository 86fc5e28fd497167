/*
 * Room-generated reads and writes for battery_tips: a streaming random pick and a bulk insert.
 */
package com.brisarel.androidbatteryinfo.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface BatteryTipDao {
    /**
     * Groups by category, shuffles the groups with RANDOM() and keeps 3, so the rows come from
     * three distinct categories; the id in each group is whichever row SQLite returns for the bare
     * column.
     */
    @Transaction
    @Query("""
        SELECT * FROM battery_tips 
        WHERE id IN (
            SELECT id FROM battery_tips 
            GROUP BY category 
            ORDER BY RANDOM() 
            LIMIT 3
        )
    """)
    fun getRandomTipsPerCategory(): Flow<List<BatteryTip>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTips(tips: List<BatteryTip>)
} // end of BatteryTipDao interface

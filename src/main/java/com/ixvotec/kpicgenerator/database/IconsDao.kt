/*
 * Room data access for the Icons table: reads every cached icon or those matching an id, inserts
 * an icon and replaces any row with the same id, and empties the table.
 */
package com.ixvotec.kpicgenerator.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvotec.kpicgenerator.models.IconDetails

/**
 * getIconById compares with LIKE, so a % or _ in the argument acts as a wildcard; it returns a
 * list, which is empty when nothing matches.
 */
@Dao
interface IconsDao {
    //get all icons
    @Query("SELECT * FROM Icons")
    suspend fun getAllIcons():List<IconDetails>


    //list by id
    @Query("SELECT * FROM Icons WHERE id LIKE:iconId")
    suspend fun getIconById(iconId:String):List<IconDetails>

    // insert to database
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertIcon(iconDetails: IconDetails)

    @Query("DELETE FROM Icons")
    suspend fun deleteAllIcons()

}

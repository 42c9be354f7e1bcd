/*
 * Room database that holds the Icons table and hands out its DAO. The companion builds one shared
 * icons.db instance on first use, and it builds from the application context so no Activity is
 * kept alive.
 */
package com.ixvotec.kpicgenerator.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ixvotec.kpicgenerator.models.IconDetails

@Database(entities = [IconDetails::class],version = 1)
abstract  class  IconsDb : RoomDatabase(){
    abstract  fun  iconsDao():IconsDao
    companion  object {
        @Volatile
        var instance:IconsDb? = null

        //sync block for threading
        private val  LOCK = Any()

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock keeps two racing threads from building it twice.
         */
        operator  fun  invoke(context: Context) = instance ?: synchronized(LOCK){
            //if we have instance
            instance ?: buildDatabase(context).also {instance = it}
        }


        //building db
        private  fun  buildDatabase(context: Context) = Room.databaseBuilder(
            context.applicationContext,
            IconsDb::class.java,
            "icons.db"
        ).build()
    }


}

package com.cyvelia.signalstrength.roomdatabase;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cyvelia.signalstrength.roomdatabase.dao.SavedDataDao;

/**
 * Holds one shared database per process; the DAO accessor is implemented by the generated
 * subclass.
 */
public abstract class AppDatabase extends RoomDatabase
{
    private static AppDatabase instance;
    public abstract SavedDataDao getSavedDataDao();

    private static AppDatabase buildDatabase(Context context)
    {
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "network_signal_strength.db");

        // The DAO is used on the UI thread, which Room refuses unless main-thread queries are allowed.
        builder.allowMainThreadQueries();

        return builder.build();
    }

    public static synchronized AppDatabase getInstance(Context context)
    {
        // Synchronized, so two threads calling this at the same time share one instance.
        if ( instance==null)
            instance= buildDatabase(context);

        return instance;

    }
}

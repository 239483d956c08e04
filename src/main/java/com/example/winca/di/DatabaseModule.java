/*
 * Hilt module for the app-wide graph. It builds one AppDatabase, stored in the file winca.db, from
 * the application context and hands out that database's LocationDataDAO wherever one is injected.
 */
package com.example.winca.di;

import android.content.Context;

import androidx.room.Room;

import com.example.winca.data.AppDatabase;
import com.example.winca.data.dao.LocationDataDAO;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

@Module
@InstallIn(SingletonComponent.class)
public final class DatabaseModule {
  private DatabaseModule() {
  }

  @Provides
  @Singleton
  public static AppDatabase provideAppDatabase(@ApplicationContext Context context) {
    return Room.databaseBuilder(context, AppDatabase.class, "winca.db").build();
  }

  /**
   * Unscoped, but every DAO it returns comes from the single database above.
   */
  @Provides
  public static LocationDataDAO provideLocationDataDAO(AppDatabase database) {
    return database.locationDataDAO();
  }
}

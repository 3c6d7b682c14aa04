/*
 * Registers app-wide Hilt singletons: the application object, one Room database named velveNor,
 * and the DAO taken from that database, so every injection shares one database.
 */
package com.velvenor.app.di.module

import android.content.Context
import androidx.room.Room
import com.velvenor.app.MyApp
import com.velvenor.app.data.storage.local.db.AppDB
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideApplication(@ApplicationContext app: Context) = app as MyApp


    /**
     * allowMainThreadQueries lets queries run on the main thread, where Room otherwise throws.
     */
    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext app: Context
    ) = Room.databaseBuilder(app, AppDB::class.java, "velveNor")
        .allowMainThreadQueries()
        .build()

    @Provides
    @Singleton
    fun provideAppDao(db: AppDB) = db.appDao()
}

/*
 * Room database over nine entity tables at schema version 1, with schema export turned off. It
 * exposes a single DAO through which the tables are read and written.
 */
package com.velvenor.app.data.storage.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.velvenor.app.data.model.LastUpdateModel
import com.velvenor.app.data.model.favorite.FavoriteCategory
import com.velvenor.app.data.model.live.ChannelModel
import com.velvenor.app.data.model.live.LiveCategoriesModel
import com.velvenor.app.data.model.movie.MoviesCategoriesModel
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.series.EpisodeModel
import com.velvenor.app.data.model.series.SeriesCategoriesModel
import com.velvenor.app.data.model.series.SeriesModel

/**
 * Changing any entity's columns changes the schema. Opening an existing database then fails unless
 * the version is raised with a migration or fallback.
 */
@Database(
    entities = [ChannelModel::class, LiveCategoriesModel::class, MoviesModel::class, MoviesCategoriesModel::class,
        SeriesModel::class, SeriesCategoriesModel::class, EpisodeModel::class, FavoriteCategory::class,
        LastUpdateModel::class],
    version = 1,
    exportSchema = false
)
abstract class AppDB : RoomDatabase() {
    abstract fun appDao(): AppDao
}

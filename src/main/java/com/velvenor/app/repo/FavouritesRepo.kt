package com.velvenor.app.repo

import com.velvenor.app.data.model.favorite.FavoriteCategory
import com.velvenor.app.data.storage.local.db.AppDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FavouritesRepo @Inject constructor(private val dao: AppDao) {

    /** Stores a favourites category; one that exists already (same name and type) is kept. */
    fun addNewFavoriteCategory(category: FavoriteCategory?) {
        category?.let { dao.insertFavoriteCategory(it) }
    }
}

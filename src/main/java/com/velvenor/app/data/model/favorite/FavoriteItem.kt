package com.velvenor.app.data.model.favorite

/** A favourite row of any type, read by AppDao.getFavoriteList. */
data class FavoriteItem(
    var id: String? = null,
    var type: String? = null,
    var name: String? = null,
    var img: String? = null
)

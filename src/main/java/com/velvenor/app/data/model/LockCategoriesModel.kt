package com.velvenor.app.data.model

/** A live, movie or series category with its lock flag, read by AppDao.getLockCategories. */
data class LockCategoriesModel(
    var categoryId: String = "",
    var categoryName: String? = null,
    @JvmField var isLocked: Int? = 0,
    var type: String = ""
)

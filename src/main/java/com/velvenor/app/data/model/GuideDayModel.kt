package com.velvenor.app.data.model

import com.velvenor.app.data.model.guide.EpgListing

/** One day of guide listings; day is the day's first second (epoch seconds). */
class GuideDayModel @JvmOverloads constructor(val day: Long, val epgListings: List<EpgListing>? = null)

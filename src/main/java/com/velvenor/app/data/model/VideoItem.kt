/*
 * Plain holder for a playable url, an optional title and image, and a playerTime value.
 */
package com.velvenor.app.data.model

class VideoItem(val url: String, val title: String?, val imageUrl: String?, val playerTime: Int)

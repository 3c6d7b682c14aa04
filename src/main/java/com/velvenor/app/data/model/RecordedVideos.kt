/*
 * Holds one recording's name, uri, date text and an optional thumbnail bitmap.
 */
package com.velvenor.app.data.model

import android.graphics.Bitmap

class RecordedVideos(val name: String, val uri: String, val date: String, val thumb: Bitmap?)

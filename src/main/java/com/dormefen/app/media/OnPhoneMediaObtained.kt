/*
 * Receives the phone's albums together with their media items once loaded, or an error signal.
 */
package com.dormefen.app.media

import com.dormefen.app.media.model.GalleryAlbums
import com.dormefen.app.media.model.GalleryData
import java.util.ArrayList

interface OnPhoneMediaObtained {
    fun onComplete(albums: ArrayList<GalleryAlbums>, medias: ArrayList<GalleryData>)
    fun onError()
}

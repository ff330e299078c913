/*
 * Receives the phone's image albums once loading finishes, or an error signal.
 */
package com.dormefen.app.media

import com.dormefen.app.media.model.GalleryAlbums
import java.util.ArrayList

interface OnPhoneImagesObtained {
    fun onComplete(albums: ArrayList<GalleryAlbums>)
    fun onError()
}

/*
 * Callback delivering one GalleryData item with its integer position.
 */
package com.dormefen.app.media;

import com.dormefen.app.media.model.GalleryData;

public interface ItemCallback {
    void onCallback(GalleryData data, int position);
}

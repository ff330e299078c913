/*
 * Runs one query over the external Files table, filtered by media type and sorted by DATE_ADDED
 * descending, then walks the cursor once. Each usable row becomes a GalleryData that goes both
 * into a flat list and into the album for its bucket id. Because rows arrive newest first, each
 * album's cover and first item are its newest media. The result goes to the listener through
 * either onComplete or onError. Call isVideo before getPhoneAlbums for the setting to count.
 */
package com.dormefen.app.media.presenter

import android.content.Context
import android.provider.MediaStore
import com.dormefen.app.media.OnPhoneMediaObtained
import com.dormefen.app.media.model.GalleryAlbums
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.utils.CLOG
import java.util.ArrayList

/**
 * Reads the device's photos (and videos unless turned off) from the MediaStore, newest first,
 * and groups them into albums by bucket. getPhoneAlbums works on the calling thread, so callers
 * run it off the main thread; the listener is called on that same thread.
 */
class MediaPresenterImpl(private val context: Context, private val listener: OnPhoneMediaObtained) {

    /**
     * Read once at the start of each getPhoneAlbums call, so a change through isVideo only affects
     * later scans.
     */
    private var withVideo = true

    fun isVideo(isVideo: Boolean) {
        withVideo = isVideo
    }

    fun getPhoneAlbums() {
        val medias = ArrayList<GalleryData>()
        val albums = ArrayList<GalleryAlbums>()
        try {
            val selection: String
            val args: Array<String>
            if (withVideo) {
                // The two placeholders are bound in order to the image and video type codes in
                // args.
                selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=?"
                args = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
            } else {
                selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE}=?"
                args = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
            }
            // The Files table holds every kind of media, which is why the MEDIA_TYPE filter is
            // needed; newest rows come first.
            val cursor = context.contentResolver.query(
                    MediaStore.Files.getContentUri("external"), PROJECTION, selection, args,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC")
            // A null cursor ends the scan with onError, and onComplete is not called.
            if (cursor == null) {
                listener.onError()
                return
            }
            // use closes the cursor when the block ends, also when an exception is thrown inside
            // it.
            cursor.use {
                // getColumnIndexOrThrow throws if a column is absent, and the catch below turns
                // that into onError.
                val idColumn = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                val dataColumn = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val bucketIdColumn = it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID)
                val bucketNameColumn = it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
                val typeColumn = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
                val dateColumn = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
                val durationColumn = it.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                val widthColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)
                val heightColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)

                // Insertion order keeps the albums in the order of their newest item.
                val albumsById = LinkedHashMap<Int, GalleryAlbums>()
                while (it.moveToNext()) {
                    val path = it.getString(dataColumn)
                    // Rows without a file path are dropped from both the flat list and every
                    // album.
                    if (path.isNullOrEmpty()) continue
                    val mediaType = it.getInt(typeColumn)
                    // Only videos read the duration column, so photos keep 0; a null bucket name
                    // becomes "".
                    val data = GalleryData(
                            id = it.getLong(idColumn),
                            albumName = it.getString(bucketNameColumn) ?: "",
                            photoUri = path,
                            albumId = it.getInt(bucketIdColumn),
                            dateAdded = it.getInt(dateColumn),
                            duration = if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) it.getLong(durationColumn) else 0,
                            width = it.getInt(widthColumn),
                            height = it.getInt(heightColumn),
                            mediaType = mediaType)
                    medias.add(data)

                    // The first row seen for a bucket creates its album with that row as cover.
                    // For example, rows A (bucket 5), B (bucket 7) and C (bucket 5) give album 5
                    // [A, C] with cover A, then album 7 [B].
                    val album = albumsById.getOrPut(data.albumId) {
                        GalleryAlbums(data.albumId, data.albumName, data.photoUri)
                    }
                    album.albumPhotos.add(data)
                }
                albums.addAll(albumsById.values)
            }
        } catch (e: Exception) {
            // On any failure, rows collected so far are discarded and only onError is sent.
            CLOG.error(e)
            listener.onError()
            return
        }
        // Reached after a successful scan, also with two empty lists when no row matched.
        listener.onComplete(albums, medias)
    }

    companion object {
        /**
         * Order here does not matter, since every column index is looked up by name.
         */
        private val PROJECTION = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT)
    }
}

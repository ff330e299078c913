/*
 * Uploads one local video to S3, points a new GalleryData at the converted video and its
 * thumbnail, then requests the conversion job, with or without a watermark. videoFileToS3
 * broadcasts ACTION_UPDATE_VIDEO_START, uploads to original/, and on COMPLETED fills in the URLs
 * and calls callVideoConvert. A COMPLETE conversion result broadcasts
 * ACTION_UPDATE_VIDEO_COMPLETED carrying the GalleryData. A cancel, an upload error or an
 * unsuccessful conversion broadcasts ACTION_UPDATE_VIDEO_FAILED.
 */
package com.dormefen.app.network.aws;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dormefen.app.Const;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.CMediaInfo;
import com.dormefen.app.utils.CMediaUtils;
import com.dormefen.app.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileVideoUploadManager {

    private static final int JOB_ID = 102;

    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSS");

    public interface UploadCallback {
        void onError(Exception e);
        void onSuccess(Object result);
    }
    private UploadCallback uploadCallback;
    public void setUploadCallback(UploadCallback callback) {
        uploadCallback = callback;
    }

    private Context context;
    private DataManager dataManager;


    public FileVideoUploadManager(Context context) {
        this.context = context;
        dataManager = DataManager.getInstance(context);
    }

    public void requestUpdateVideo(CMediaInfo cMediaInfo, boolean isWaterMark) { // CMediaInfo
        videoFileToS3(cMediaInfo, isWaterMark);
    }


    /**
     * Does nothing, not even the start broadcast, when cMediaInfo or its absoluteUrl is null or
     * empty.
     */
    public void videoFileToS3(CMediaInfo cMediaInfo, final boolean isWaterMark) {


        if (cMediaInfo != null && cMediaInfo.absoluteUrl != null && !cMediaInfo.absoluteUrl.equals("")) {
            final String path = cMediaInfo.absoluteUrl;

            sendUpdateVideoStartBroadcast();


            // fileKey and galleryData are created per call and captured by the listener, so each
            // call keeps its own name and result object.
            final String fileKey = CommonUtils.makeAwsFileName(context);
            final GalleryData galleryData = new GalleryData();

            AwsConnector awsConnector = AwsConnector.getInstance(context);
            TransferListener listener = new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {

                    CLOG.debug("onStateChanged() state=" + state);

                    // Do something when file uploaded.
                    if (TransferState.COMPLETED == state) {
                        CLOG.debug("TransferState.COMPLETED()");

                        // Unlike FileUploadManager, the convert/ URL uses the server file name
                        // unchanged, that is the key plus the suffix taken from the local path.
                        String serverUrl = Const.URL_AWS_SERVER_VIDEO + "convert/" + galleryData.getServerFilename();
                        CLOG.debug("++MEDIA_TYPE_VIDEO serverUrl=" + serverUrl);
                        galleryData.setServerMediaUri(serverUrl);

                        // 300 small size
                        String thumbFileName = Const.URL_AWS_SERVER_IMAGE + "thumbnail/"
                                + CommonUtils.changeFileNameEnd(galleryData.getServerFilename(), "0000000.jpg");
                        // The 300 suffix is computed from galleryData's width and height as they
                        // stand when the upload completes.
                        String reSizeString = CMediaUtils.makeReSizeString(thumbFileName, galleryData.getWidth(), galleryData.getHeight(), 300);
                        thumbFileName += reSizeString;

                        CLOG.debug("++MEDIA_TYPE_VIDEO thumbnail=" + thumbFileName);
                        galleryData.setThumbnail(thumbFileName);

                        // Conversion is requested only from COMPLETED and after the URLs are
                        // filled in, so the GalleryData in the completed broadcast already carries
                        // them.
                        callVideoConvert(galleryData, isWaterMark);

                    } else {// Handle error cases.
                        // As in FileUploadManager, only CANCELED counts as failure here;
                        // FAILED is broadcast by onError, and the other states pass.
                        if (TransferState.CANCELED == state) {
                            sendUpdateVideoFailedBroadcast();
                        }
                    }
                }
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }
                @Override
                public void onError(int id, Exception ex) {
                    sendUpdateVideoFailedBroadcast();
                    CLOG.error(ex);
                }
            };

            // serverFileName 포멧을 파일 확장자로 변경한다.
            String extensionFileName = CommonUtils.getExtensionFile(path, false);

            // The name and folder are set here, after the listener is built but before the upload
            // starts. The listener reads them only when it runs, so it still sees these values.
            galleryData.setServerFilename(fileKey + extensionFileName);
            String fileName = "original/" + fileKey + extensionFileName;
            galleryData.setS3FolderName("original/");


            // The last argument is false, as for videos in FileUploadManager; isWaterMark only
            // picks which conversion call is made later.
            awsConnector.uploadFile(fileName, cMediaInfo, galleryData, listener, false);
        }
    }

    /**
     * Sends a one-entry conversion list for this video. isWaterMark picks
     * callVideoConvertWaterMark over callVideoConvert, and both calls use the same listener.
     */
    private void callVideoConvert(final GalleryData galleryData, boolean isWaterMark) {

        final ArrayList<MediaFileInfo> videoInfoLists = new ArrayList<>();// MediaFileInfo

        MediaFileInfo mediaFile = new MediaFileInfo();
        mediaFile.setFILE_NAME(galleryData.getServerFilename());
        mediaFile.setMEDIA_WIDTH(""+galleryData.getWidth());
        mediaFile.setMEDIA_HEIGHT(""+galleryData.getHeight());
        videoInfoLists.add(mediaFile);

        AwsListener awsListener = new AwsListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ResponseVideoConvert) {
                    ResponseVideoConvert object = (ResponseVideoConvert) result;
                    // Success needs status code 200 and job status COMPLETE; anything else
                    // broadcasts failure.
                    if (object.getStatusCode() == 200 && object.getJobStatus().equals("COMPLETE")) {
                        sendUpdateVideo(galleryData);
                    } else {
                        sendUpdateVideoFailedBroadcast();
                    }
                }
            }
            @Override
            public void onError(Exception e) {
                sendUpdateVideoFailedBroadcast();
                CLOG.error(e);
            }
        };

        if (isWaterMark)
            AwsConnector.getInstance(context).callVideoConvertWaterMark(videoInfoLists, awsListener);
        else
            AwsConnector.getInstance(context).callVideoConvert(videoInfoLists, awsListener);

    }

    private void sendUpdateVideo(GalleryData galleryData) {
        sendUpdateVideoEndBroadcast(galleryData);
    }


    // Update Video
    private void sendUpdateVideoStartBroadcast() {
        // These broadcasts go through LocalBroadcastManager, so only receivers in this app process
        // see them.
        Intent intent = new Intent("ACTION_UPDATE_VIDEO_START");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * GalleryData can go in as an extra because it is Parcelable, as the service's
     * getParcelableArrayListExtra shows. Receivers get the converted video URL and thumbnail from
     * it.
     */
    private void sendUpdateVideoEndBroadcast(GalleryData galleryData) {
        Intent intent = new Intent("ACTION_UPDATE_VIDEO_COMPLETED");
        intent.putExtra("EXTRA_DATA", galleryData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    private void sendUpdateVideoFailedBroadcast() {
        Intent intent = new Intent("ACTION_UPDATE_VIDEO_FAILED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}

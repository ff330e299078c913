/*
 * Uploads a list of gallery images and videos to S3 one at a time, fills in each item's server
 * media URL and thumbnail URL, then registers a post, a product post or a customer product with
 * the server. A request method stores its parameters in fields and sets regType. uploadFile then
 * chains the uploads through S3 transfer listeners. After the last upload, checkVideoBeforePosting
 * waits for the video conversion job when any video is present, and send dispatches on regType.
 * Outcomes go to the optional UploadCallback and, for posting, to local broadcasts for start,
 * completion and failure.
 */
package com.dormefen.app.network.aws;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dormefen.app.Const;
import com.dormefen.app.VO.ProductData;
import com.dormefen.app.VO.SocialData;
import com.dormefen.app.login.LoginTwitter;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.network.CNetManager;
import com.dormefen.app.network.request.RequestCustomerProductRegist;
import com.dormefen.app.network.request.RequestPostRegist;
import com.dormefen.app.network.response.CommonResponse;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.CMediaUtils;
import com.dormefen.app.utils.CommonUtils;
import com.twitter.sdk.android.core.TwitterSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploadManager {

    private static final int JOB_ID = 102;

    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSS");

    /**
     * Receives a request's result. onSuccess gets the whole Retrofit Response whose body had
     * result code "0", and onError gets an Exception for an upload, conversion or server failure.
     * It may be left unset, because every call site checks it for null.
     */
    public interface UploadCallback {
        void onError(Exception e);
        void onSuccess(Object result);
    }
    private UploadCallback uploadCallback;
    public void setUploadCallback(UploadCallback callback) {
        uploadCallback = callback;
    }


    private Context context;
    private Activity activity;
    private DataManager dataManager;
    /**
     * msg and tag, like the request fields below, hold the parameters of the latest request method
     * call. They are read only when the asynchronous chain reaches send or sendPosting, so
     * starting a second request on the same instance before the first finishes changes what the
     * first one sends.
     */
    private String msg = "";
    private String tag = "";

    /**
     * Chooses what send does once uploads finish. send and sendPosting compare it with ==, which
     * matches only because it is only ever assigned these same string literals and Java interns
     * them, so keep assigning literals.
     */
    private String regType = "REG_TYPE_POST";
    private String categoryCode = "";
    private String productName = "";
    private String productDesc = "";
    private String price = "";
    private String productUrl = "";
    private boolean displayYn = false;
    /**
     * Passed with every posting, not just product posts. It keeps whatever the last
     * requestPostingProduct call set, or else an empty list.
     */
    private ArrayList<ProductData> productList = new ArrayList<>();
    private String customerId = "";
    private String cardId = "";
    private String giftId = "";


    public FileUploadManager(Context context) {
        this.context = context;
        dataManager = DataManager.getInstance(context);
    }

    /**
     * Broadcasts ACTION_POSTING_START before the first upload begins, then uploads from index 0.
     * An empty list starts no upload, so no further broadcast or callback follows the start event.
     */
    public void requestPosting(final ArrayList<GalleryData> list, String msg, String tag) {
        sendPostingStartBroadcast();
        regType = "REG_TYPE_POST";
        this.msg = msg;
        this.tag = tag;
        uploadFile(list, 0);
    }
    /**
     * Sends no start broadcast, and sendAddProduct reports its result only through uploadCallback.
     * An upload error or cancel still broadcasts ACTION_POSTING_FAILED from the upload listener.
     */
    public void requestAddProduct(final ArrayList<GalleryData> list, String categoryCode, String productName,
                                  String productDesc, String price, String productUrl, boolean displayYn) {
        regType = "REG_TYPE_CREATE_PRODUCT";
        this.categoryCode = categoryCode;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.productUrl = productUrl;
        this.displayYn = displayYn;
        uploadFile(list, 0);
    }
    /**
     * Same flow as requestPosting, except that send posts with productYn "Y" and the given
     * productList.
     */
    public void requestPostingProduct(final ArrayList<GalleryData> list, String msg, String tag, ArrayList<ProductData> productList) {
        sendPostingStartBroadcast();
        regType = "REG_TYPE_POST_PRODUCT";
        this.msg = msg;
        this.tag = tag;
        this.productList = productList;
        uploadFile(list, 0);
    }

    /**
     * Skips the S3 upload and the conversion check: the GalleryData items go into the request as
     * given, with productYn "N". sendPosting picks the reply form of RequestPostRegist because
     * regType is REG_TYPE_POST_REPLY. No start broadcast is sent, but the completed and failed
     * broadcasts still are.
     */
    public void requestPostingReply(final ArrayList<GalleryData> list, String msg, String tag, String customerId, String cardId, String giftId) {
        regType = "REG_TYPE_POST_REPLY";
        this.msg = msg;
        this.tag = tag;
        this.customerId = customerId;
        this.cardId = cardId;
        this.giftId = giftId;
        sendPosting(list, "N");
    }


    /**
     * Uploads lists[position], and its listener continues with position+1 once S3 reports
     * COMPLETED, so uploads run strictly one after another. For three items, uploadFile(0)
     * completes and calls uploadFile(1), which completes and calls uploadFile(2). At position 2,
     * 2+1 >= 3, so checkVideoBeforePosting runs.
     */
    private void uploadFile(final ArrayList<GalleryData> lists, final int position) {
        CLOG.debug("TransferState.COMPLETED() position=" + position);
        final AwsConnector awsConnector = AwsConnector.getInstance(context);
        // A new listener is built per call and captures this position and list, so each transfer's
        // callbacks act only on their own item.
        final TransferListener listener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                // Do something when file uploaded.
                if (TransferState.COMPLETED == state) {
                    CLOG.debug("TransferState.COMPLETED() / position=" + position + " / lists.size()=" + lists.size());

                    // The item's server file name was set before its upload began, so the URLs
                    // built here use the name the file was stored under.
                    final GalleryData galleryData = lists.get(position);

                    if (galleryData.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {// Video
                        // A video is uploaded to original/, but its media URL points at the
                        // convert/ path with the name passed through changeFileNameEnd with "mp4",
                        // and its thumbnail points at thumbnail/. The post is registered only
                        // after the conversion call in checkVideoBeforePosting reports COMPLETE.
                        String serverUri = Const.URL_AWS_SERVER_VIDEO + "convert/" + CommonUtils.changeFileNameEnd(galleryData.getServerFilename(), "mp4");
                        CLOG.debug("++MEDIA_TYPE_VIDEO serverUri=" + serverUri);
                        galleryData.setServerMediaUri(serverUri);

                        String thumbFileName = CommonUtils.changeFileNameEnd(galleryData.getServerFilename(), "0000000.jpg");
                        String thumbnail = Const.URL_AWS_SERVER_IMAGE + "thumbnail/" + thumbFileName;
                        // The suffix from makeReSizeString, computed from the item's width and
                        // height with 300, is appended to the thumbnail URL.
                        String reSizeString = CMediaUtils.makeReSizeString(thumbnail, galleryData.getWidth(), galleryData.getHeight(), 300);
                        thumbnail += reSizeString;
                        CLOG.debug("++MEDIA_TYPE_VIDEO thumbnail=" + thumbnail);
                        galleryData.setThumbnail(thumbnail);
                    } else {
                        String postUrl = Const.URL_AWS_SERVER_IMAGE + "post/" + galleryData.getServerFilename();
                        // Images keep one uploaded file but get two URLs on the same post/ path,
                        // differing only in the resize suffix: 780 for the media URL and 300 for
                        // the thumbnail.
                        String reSizeString = CMediaUtils.makeReSizeString(postUrl, galleryData.getWidth(), galleryData.getHeight(), 780);
                        galleryData.setServerMediaUri(postUrl + reSizeString);

                        CLOG.debug("++MEDIA_TYPE_IMAGE postUrl=" + postUrl + reSizeString);

                        reSizeString = CMediaUtils.makeReSizeString(postUrl, galleryData.getWidth(), galleryData.getHeight(), 300);
                        galleryData.setThumbnail(postUrl + reSizeString);

                        CLOG.debug("++MEDIA_TYPE_IMAGE Post thumbnail=" + postUrl + reSizeString);
                    }

                    // After the last item, move on to the conversion check and registration;
                    // otherwise upload the next item.
                    if (position +1 >= lists.size()) {
                        checkVideoBeforePosting(lists);
                    } else {
                        uploadFile(lists, position +1);
                    }
                } else {
                    // Handle error cases.
                    CLOG.debug("onStateChanged() state=" + state);
                    // Waiting, paused and in-progress states pass, and FAILED is broadcast by
                    // onError. Only CANCELED, which comes without onError, is broadcast here as a
                    // failure, and the chain stops there.
                    if (TransferState.CANCELED == state) {
                        sendPostingFailedBroadcast();
                    }
                }
            }
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }
            @Override
            public void onError(int id, Exception ex) {
                // The chain stops here, since the next upload is started only from the COMPLETED
                // branch. The failure broadcast is sent before the callback is told.
                sendPostingFailedBroadcast();
                CLOG.error(ex);
                if (uploadCallback != null)
                    uploadCallback.onError(ex);
            }
        };

        // A position at or past the end of the list starts nothing, which is how an empty list
        // ends silently.
        if (position < lists.size()) {
            final GalleryData data = lists.get(position);
            // The server file name is stored on the item before the upload, so the COMPLETED
            // branch and the later registration request can both read it.
            String fileName = CommonUtils.makeAwsFileName(context, data);
            data.setServerFilename(fileName);

            // Images go to post/ with the last uploadFile argument true, and videos go to
            // original/ with it false. The S3 key is the folder followed by the file name, and the
            // folder is also recorded on the item.
            boolean isWatermarkUpload = true;
            String folderName = "post/";
            data.setS3FolderName(folderName);

            if (data.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {// Video
                isWatermarkUpload = false;
                folderName = "original/";
                data.setS3FolderName(folderName);
            }

            awsConnector.uploadFile(folderName + fileName, data, listener, isWatermarkUpload);
        }
    }


    private void checkVideoBeforePosting(final ArrayList<GalleryData> lists) {
        // Only videos are listed for conversion, each with its server file name and its width and
        // height turned into decimal strings.
        final List<MediaFileInfo> videoInfoLists = new ArrayList<>();// MediaFileInfo

        for (GalleryData data : lists) {
            if (data.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {// Video
                MediaFileInfo mediaFile = new MediaFileInfo();
                mediaFile.setFILE_NAME(data.getServerFilename());
                mediaFile.setMEDIA_WIDTH(""+data.getWidth());
                mediaFile.setMEDIA_HEIGHT(""+data.getHeight());
                videoInfoLists.add(mediaFile);
            }
        }

        // With no videos, for example a post of images only, registration goes ahead at once.
        if ( videoInfoLists.size() == 0) {
            send(lists);
        } else {
            AwsConnector awsConnector = AwsConnector.getInstance(context);
            awsConnector.callVideoConvert(videoInfoLists, new AwsListener() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof ResponseVideoConvert) {
                        ResponseVideoConvert object = (ResponseVideoConvert) result;
                        // Registration proceeds only when the status code is 200 and the job
                        // status is COMPLETE. Any other answer reports the response message as an
                        // error and broadcasts failure.
                        if (object.getStatusCode() == 200 && object.getJobStatus().equals("COMPLETE")) {
                            send(lists);
                        } else {
                            if (uploadCallback != null)
                                uploadCallback.onError(new Exception(object.message));
                            sendPostingFailedBroadcast();
                        }
                    }
                }
                @Override
                public void onError(Exception e) {
                    if (uploadCallback != null)
                        uploadCallback.onError(e);
                    sendPostingFailedBroadcast();
                }
            });
        }
    }

    /**
     * Dispatches on regType: REG_TYPE_POST posts with productYn "N", REG_TYPE_POST_PRODUCT posts
     * with "Y", and REG_TYPE_CREATE_PRODUCT registers a product. REG_TYPE_POST_REPLY never reaches
     * this method, since requestPostingReply calls sendPosting directly.
     */
    private void send(ArrayList<GalleryData> lists) {
        if (regType == "REG_TYPE_POST") {
            sendPosting(lists, "N");
        } else if (regType == "REG_TYPE_CREATE_PRODUCT") {
            sendAddProduct(lists);
        } else if (regType == "REG_TYPE_POST_PRODUCT") {
            sendPosting(lists, "Y");
        } else {
            if (uploadCallback != null)
                uploadCallback.onError(new Exception("regType=" + regType));
            sendPostingEndBroadcast();
        }
    }

    /**
     * Builds and sends the post registration request. Success needs both a 2xx status and a body
     * result code of "0"; then uploadCallback.onSuccess runs before ACTION_POSTING_COMPLETED is
     * broadcast. A non-2xx status, another result code or a network failure each call onError
     * first and then broadcast ACTION_POSTING_FAILED.
     */
    private void sendPosting(ArrayList<GalleryData> lists, String productYn) {

        ArrayList<SocialData> socialList = new ArrayList<>();
        CLOG.debug("dataManager.getTwitterPostYn()=" + dataManager.getTwitterPostYn());
        // A Twitter entry with the session's token and secret is added only when the stored
        // Twitter setting is on and a session is active. If reading the token throws, the error is
        // logged and the post goes on without it, so an empty socialList is a normal case.
        if (dataManager.getTwitterPostYn()) {
            TwitterSession session = LoginTwitter.Companion.getActiveSession();
            CLOG.debug("TwitterSession=" + session);

            if (session != null) {
                try {
                    SocialData data = new SocialData();
                    data.setSOCIAL_TYPE("TW");
                    data.setACCESS_TOKEN(session.getAuthToken().token);
                    data.setACCESS_TOKEN_SECRET(session.getAuthToken().secret);

                    socialList.add(data);
                } catch (Exception e) {
                    CLOG.error(e);
                }
            }
        }

        CLOG.debug("socialList=" + socialList);

        CNetManager cNetManager = new CNetManager(context);
        RequestPostRegist request = null;
        // The reply form adds "G" and the customer, card and gift ids; every other type uses the
        // shorter constructor.
        if (regType == "REG_TYPE_POST_REPLY") {
            request = new RequestPostRegist(lists, null, msg, tag, productYn, productList, socialList, "G", customerId, cardId, giftId);
        } else {
            request = new RequestPostRegist(lists, null, msg, tag, productYn, productList, socialList);
        }

        cNetManager.requestPostRegist(request, new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {// status code 2XX
                    CLOG.debug("requestPostRegist >> response.body().getResCode()=" + response.body().getResCode());

                    if (response.body().getResCode().equals("0")) {
                        if (uploadCallback != null)
                            uploadCallback.onSuccess(response);
                        sendPostingEndBroadcast();
                    } else {
                        String error = "error(ResCode):" + response.body().getResCode();
                        if (uploadCallback != null)
                            uploadCallback.onError(new Exception(error));
                        sendPostingFailedBroadcast();
                    }
                } else {
                    String error = "error(isSuccessful):" + response.isSuccessful();
                    if (uploadCallback != null)
                        uploadCallback.onError(new Exception(error));
                    sendPostingFailedBroadcast();
                }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (uploadCallback != null)
                    uploadCallback.onError(new Exception(t.getMessage()));
                sendPostingFailedBroadcast();
            }
        });
    }

    /**
     * Registers a customer product with the uploaded items and the stored product fields. Success
     * follows the same rule as posting (2xx and result code "0"), but the outcome goes only to
     * uploadCallback, with no broadcast.
     */
    private void sendAddProduct(ArrayList<GalleryData> lists) {

        CNetManager cNetManager = new CNetManager(context);
        RequestCustomerProductRegist request = new RequestCustomerProductRegist(lists, categoryCode, productName,
                productDesc, price, productUrl, displayYn);

        cNetManager.requestCustomerProductRegist(request, new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {// status code 2XX
                    CLOG.debug("sendAddProduct >> response.body().getResCode()=" + response.body().getResCode());

                    if (response.body().getResCode().equals("0")) {
                        if (uploadCallback != null)
                            uploadCallback.onSuccess(response);
                    } else {
                        String error = "error(ResCode):" + response.body().getResCode();
                        if (uploadCallback != null)
                            uploadCallback.onError(new Exception(error));
                    }
                } else {
                    String error = "error(isSuccessful):" + response.isSuccessful();
                    if (uploadCallback != null)
                        uploadCallback.onError(new Exception(error));
                }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (uploadCallback != null)
                    uploadCallback.onError(new Exception(t.getMessage()));
            }
        });
    }

    // post
    private void sendPostingStartBroadcast() {
        // The three posting broadcasts go through LocalBroadcastManager, so only receivers
        // registered in this app process get them, matched by these action strings.
        Intent intent = new Intent("ACTION_POSTING_START");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    private void sendPostingEndBroadcast() {
        Intent intent = new Intent("ACTION_POSTING_COMPLETED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    private void sendPostingFailedBroadcast() {
        Intent intent = new Intent("ACTION_POSTING_FAILED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}

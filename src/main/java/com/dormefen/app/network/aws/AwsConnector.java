/*
 * Uploads photos and videos to S3 and asks Lambda functions to convert uploaded videos. Each
 * uploadFile overload turns its input into a GalleryData and ends in the GalleryData overload,
 * which picks the file and object key, then starts a TransferUtility upload that reports to the
 * caller's TransferListener. callVideoConvert and callVideoConvertWaterMark share
 * callVideoConvertSub, which invokes one of four Lambda functions on an AsyncTask and reports
 * through AwsListener. One shared instance holds the Context both paths use.
 */
package com.dormefen.app.network.aws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dormefen.app.Const;
import com.dormefen.app.R;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.CMediaInfo;
import com.dormefen.app.utils.CMediaUtils;

import java.io.File;
import java.util.List;

public class AwsConnector {
    private static AwsConnector awsConnector;

    private Context context;

    /**
     * The instance is created on the first call and keeps the Context given then, so a Context
     * passed on any later call is ignored.
     */
    public static AwsConnector getInstance(Context context) {
        if (awsConnector == null) {
            awsConnector = new AwsConnector(context);
        }
        return awsConnector;
    }

    private AwsConnector(Context context) {
        this.context = context;
    }

    //s3 에 파일 업로드
    public void uploadFile(String awsToken, String filePath, TransferListener transferListener, boolean isPhotoType) {
        // awsToken is passed on as the S3 object key, and the media type comes from isPhotoType
        // alone because only a path is known here; width and height stay unset.
        CLOG.debug("uploadFile() fileName=" + awsToken + " / filePath=" + filePath);
        GalleryData galleryData = new GalleryData();
        galleryData.setPhotoUri(filePath);
        // 미디어 타입 : 3 = 동영상, 1 = 사진
        if (!isPhotoType) {
            galleryData.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else {
            galleryData.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }

        uploadFile(awsToken, galleryData, transferListener, isPhotoType);
    }


    /**
     * With a null galleryData this behaves like the CMediaInfo overload below. Otherwise the
     * caller's GalleryData is filled in place with the CMediaInfo path, size and media type, so
     * the caller sees those changes.
     */
    public void uploadFile(String awsToken, CMediaInfo cMediaInfo, GalleryData galleryData, TransferListener transferListener, boolean isPhotoType) {
        CLOG.debug("uploadFile() fileName=" + awsToken + " / CMediaInfo=" + cMediaInfo);
        if (cMediaInfo == null) {
            if (transferListener != null) transferListener.onError(-1, new Exception("CMediaInfo == null"));
            return;
        }

        if (galleryData == null) {
            uploadFile(awsToken, cMediaInfo, transferListener, isPhotoType);
        } else {
            galleryData.setPhotoUri(cMediaInfo.absoluteUrl);
            galleryData.setWidth(cMediaInfo.width);
            galleryData.setHeight(cMediaInfo.height);

            if (!isPhotoType) {
                galleryData.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            } else {
                galleryData.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            }

            uploadFile(awsToken, galleryData, transferListener, isPhotoType);
        }
    }

    /**
     * Always starts from a fresh GalleryData. A null CMediaInfo is reported as error code -1, and
     * nothing is uploaded.
     */
    public void uploadFile(String awsToken, CMediaInfo cMediaInfo, TransferListener transferListener, boolean isPhotoType) {
        CLOG.debug("uploadFile() fileName=" + awsToken + " / CMediaInfo=" + cMediaInfo);
        if (cMediaInfo == null) {
            if (transferListener != null) transferListener.onError(-1, new Exception("CMediaInfo == null"));
            return;
        }

        GalleryData galleryData = new GalleryData();
        galleryData.setPhotoUri(cMediaInfo.absoluteUrl);
        galleryData.setWidth(cMediaInfo.width);
        galleryData.setHeight(cMediaInfo.height);
        if (!isPhotoType) {
            galleryData.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else {
            galleryData.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        uploadFile(awsToken, galleryData, transferListener, isPhotoType);
    }

    /**
     * Does the actual upload. The key starts as fileName and the file depends on the media type.
     * Credentials come from string resources. The bucket follows isPhotoType, not the media type
     * tested below.
     */
    public void uploadFile(String fileName, GalleryData galleryData, TransferListener transferListener, boolean isPhotoType) {
        CLOG.debug("uploadFile()1 fileName=" + fileName + " / GalleryData=" + galleryData);

        // checkMetaData may return a different object, so its result replaces the parameter before
        // the media type is read.
        galleryData = CMediaUtils.checkMetaData(galleryData);

        CLOG.debug("uploadFile()2  GalleryData=" + galleryData);

        File file;
        if (galleryData.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            String filePath = galleryData.getPhotoUri();
            file = new File(filePath);
        } else {
            //1. 이미지 처리 : 이미지 폴더 체크 / 회전 등의 미디어 정리
            file = CMediaUtils.checkImageDegreeNExtension(context, galleryData);
            // The image file may differ from the original path after processing. A non-empty S3
            // path on the GalleryData replaces the key passed in, and an empty one keeps it.
            if (!galleryData.getS3FilePath().isEmpty()) {
                fileName = galleryData.getS3FilePath();
            }
            CLOG.debug("++ fileName=" + fileName);
        }

        // A missing file reports code -1 to the listener, if any, and nothing is uploaded.
        if (!file.exists()) {
            if (transferListener != null) transferListener.onError(-1, new Exception("file not found: " + file));
            return;
        }

        CLOG.debug("uploadFile() ++ upload start");

        BasicAWSCredentials credentials = new BasicAWSCredentials(
                context.getString(R.string.aws_access_key),
                context.getString(R.string.aws_secret_access_key));
        AmazonS3Client s3Client = new AmazonS3Client(credentials);
        // The setting dormefen.server points the uploads at the storage server on this machine.
        if (System.getProperty("dormefen.server") != null) {
            s3Client.setEndpoint(System.getProperty("dormefen.server"));
            // Path-style access puts the bucket name in the URL path, so requests go to the given
            // endpoint host unchanged.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }

        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(context)
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(s3Client)
                        .build();
        String bucket = isPhotoType ? Const.BUCKET_NAME_IMAGE : Const.BUCKET_NAME_VIDEO;
        // The object gets a public-read ACL; upload starts the transfer and returns an observer
        // for it.
        TransferObserver transferObserver = transferUtility.upload(
                bucket,
                fileName,
                file,
                CannedAccessControlList.PublicRead);
        // Without a listener the upload still runs, but its progress, completion and errors reach
        // no caller.
        if (transferListener != null) {
            transferObserver.setTransferListener(transferListener);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void callVideoConvertWaterMark(List<MediaFileInfo> mediaInfoList, AwsListener awsListener) {
        CLOG.debug("callVideoConvertWaterMark()");
        callVideoConvertSub(mediaInfoList, true, awsListener);
    }

    @SuppressLint("StaticFieldLeak")
    public void callVideoConvert(List<MediaFileInfo> mediaInfoList, AwsListener awsListener) {
        CLOG.debug("callVideoConvert()");
        // A plain conversion's socket timeout depends on Const.MAX_POST_VIDEO_DURATION.
        callVideoConvertSub(mediaInfoList, false, awsListener);
    }


    /**
     * Builds a Lambda invoker with fixed credentials, region and timeout, then makes the call off
     * the main thread. Which of the four functions runs depends on isWaterMark and on whether
     * Const.URL_SERVER equals Const.URL_SERVER_PROD.
     */
    @SuppressLint("StaticFieldLeak")
    private void callVideoConvertSub(List<MediaFileInfo> mediaInfoList, boolean isWaterMark, AwsListener awsListener) {
        CLOG.debug("callVideoConvertSub()");
        final AWSCredentials credentials
                = new BasicAWSCredentials(
                context.getString(R.string.aws_access_key),
                context.getString(R.string.aws_secret_access_key));

        // Always returns the same fixed credentials, and refresh does nothing because there is
        // nothing to re-read.
        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return credentials;
            }

            @Override
            public void refresh() {

            }
        };

        ClientConfiguration clientConfig = new ClientConfiguration();

        // Timeouts are in milliseconds: 900000 is 15 minutes and 300000 is 5. A watermark job, or
        // a MAX_POST_VIDEO_DURATION of exactly 195000, therefore waits three times longer.
        if (isWaterMark) {
            clientConfig.setSocketTimeout(900000);//15분
        } else {
            // 최대 영상 길이 설정 값이 195000 일때 대기시간을 길게 한다.
            if (Const.MAX_POST_VIDEO_DURATION == 195000)
                clientConfig.setSocketTimeout(900000);//15분
            else
                clientConfig.setSocketTimeout(300000);//5분
        }

        //LambdaInvokerFactory 팩토리 만들기
        final LambdaInvokerFactory factory = LambdaInvokerFactory.builder()
                .context(context)
                .region(Regions.AP_NORTHEAST_2)//아시아
                .credentialsProvider(credentialsProvider)
                .clientConfiguration(clientConfig)
                .build();
        // Call the lambda function
        final CallVideoConvert callVideoConvert = factory.build(CallVideoConvert.class);

        // 람다 함수 호출
        RequestVideoConvert requestVideoConvert = new RequestVideoConvert(mediaInfoList);
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so
        // awsListener is only called on the main thread.
        new AsyncTask<RequestVideoConvert, Void, ResponseVideoConvert>() {
            @Override
            protected ResponseVideoConvert doInBackground(RequestVideoConvert... request) {
                try {
                    // 운영 서버일 때만 운영 함수, 그 외에는 스테이징 함수 호출
                    if (isWaterMark) {
                        // For example, a watermark call with URL_SERVER equal to URL_SERVER_PROD
                        // invokes dormefenWaterMarkMediaConvert; any other server value invokes
                        // stgWaterMarkMediaConvert.
                        if (Const.URL_SERVER_PROD.equals(Const.URL_SERVER))
                            return callVideoConvert.dormefenWaterMarkMediaConvert(request[0]);
                        else
                            return callVideoConvert.stgWaterMarkMediaConvert(request[0]);
                    } else {
                        if (Const.URL_SERVER_PROD.equals(Const.URL_SERVER))
                            return callVideoConvert.dormefenMediaConvert(request[0]);
                        else
                            return callVideoConvert.stgMediaConvert(request[0]);
                    }
                } catch (Exception e) {
                    // The null return makes onPostExecute report the failure on the main thread.
                    CLOG.error(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResponseVideoConvert result) {
                if (result == null) {
                    Exception exception = new Exception("result == null");
                    awsListener.onError(exception);
                    return;
                }

                // The logging is wrapped so that a failing getter cannot stop the listener call
                // below.
                try {
                    CLOG.debug("getStatusCode=" + result.getStatusCode());
                    CLOG.debug("getJobId=" + result.getJobId());
                    CLOG.debug("getJobStatus=" + result.getJobStatus());
                    CLOG.debug("getMessage=" + result.getMessage());
                } catch (Exception e) {

                }

                // If onSuccess throws, the same listener then also gets onError with that
                // exception, so one request can produce both calls.
                try {
                    awsListener.onSuccess(result);
                } catch (Exception e) {
                    awsListener.onError(e);
                    CLOG.error(e);
                }
            }
        }.execute(requestVideoConvert);
    }
}

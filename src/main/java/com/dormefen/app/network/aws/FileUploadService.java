/*
 * Runs a posting upload as queued background work. onHandleWork reads the registration type, text,
 * hashtags, media list and optional product list from the Intent extras and hands them to a new
 * FileUploadManager. Only REG_TYPE_POST, the default, and REG_TYPE_POST_PRODUCT start anything;
 * any other type, or a missing or empty media list, does nothing.
 */
package com.dormefen.app.network.aws;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.dormefen.app.VO.ProductData;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.utils.CLOG;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileUploadService extends JobIntentService {

    private static final int JOB_ID = 102;

    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSS");
    private String msg = "";
    private String tag = "";

    private String categoryId = "";
    private String productName = "";
    private String price = "";
    private String description = "";
    private String productUrl = "";


    /**
     * JobIntentService needs the same job id on every enqueue for this service class, here 102.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FileUploadService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        CLOG.debug("onHandleWork() ");

        // The service itself serves as the Context for the uploads and the local broadcasts.
        FileUploadManager fileUploadManager = new FileUploadManager(this);

        String regType = "REG_TYPE_POST";
        if (intent.hasExtra("EXTRA_REG_TYPE"))
            regType = intent.getStringExtra("EXTRA_REG_TYPE");

        // A job without the text extras posts with empty ones, not with the previous job's.
        msg = "";
        tag = "";
        if (intent.hasExtra("EXTRA_MEDIA_CONTENTS"))
            msg = intent.getStringExtra("EXTRA_MEDIA_CONTENTS");
        if (intent.hasExtra("EXTRA_MEDIA_HASH_TAG"))
            tag = intent.getStringExtra("EXTRA_MEDIA_HASH_TAG");
        if (intent.hasExtra("EXTRA_MEDIA_LIST")) {
            ArrayList<GalleryData> lists = intent.getParcelableArrayListExtra("EXTRA_MEDIA_LIST");

            CLOG.debug("onHandleWork() lists.size=" + lists.size());
            CLOG.debug("onHandleWork() regType=" + regType);

            // An empty list returns before any broadcast, so receivers never see a start event for
            // it.
            if (lists.size() == 0)
                return;

            if (regType.equals("REG_TYPE_POST")) {
                fileUploadManager.requestPosting(lists, msg, tag);
            } else if (regType.equals("REG_TYPE_POST_PRODUCT")) {
                // A missing product list extra leaves the product post with an empty list.
                ArrayList<ProductData> productList = new ArrayList<>();
                if (intent.hasExtra("EXTRA_PRODUCT_LIST")) {
                    productList = intent.getParcelableArrayListExtra("EXTRA_PRODUCT_LIST");
                }

                fileUploadManager.requestPostingProduct(lists, msg, tag, productList);
            }
        }
    }


}

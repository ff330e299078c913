/*
 * Builds the encrypted request body for creating a post. The constructor gathers title, contents,
 * media, post type, tags, products and social links into one JSON object. It then passes that
 * object's text to SeedCbcCipher and keeps only the result in mEncryptData, which Gson writes out
 * as ENCRYPT_DATA. The seven-argument constructor passes empty strings for the post type and IDs,
 * so the type is then derived from the media kinds.
 */
package com.dormefen.app.network.request;

import android.provider.MediaStore;

import com.dormefen.app.VO.ProductData;
import com.dormefen.app.VO.SocialData;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RequestPostRegist {

    /**
     * Stays null if encryption throws, because that error is only logged.
     */
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public RequestPostRegist(ArrayList<GalleryData> list, String title, String content, String tags, String productYn, ArrayList<ProductData> productList, ArrayList<SocialData> socialList) {
        this(list,title,content,tags,productYn,productList,socialList, "", "", "", "");
    }

    /**
     * list must be non-null because its size is read, postType must be non-null because isEmpty is
     * called on it, and productList must be non-null whenever productYn is "Y".
     */
    public RequestPostRegist(ArrayList<GalleryData> list, String title, String content, String tags, String productYn, ArrayList<ProductData> productList, ArrayList<SocialData> socialList, String postType, String customerId, String cardId, String giftId) {
        JsonObject obj = new JsonObject();

        // A null or empty title leaves TITLE out, while CONTENTS below is always added and becomes
        // a JSON null when content is null.
        if(title!=null && !title.equals("")){
            obj.addProperty("TITLE",title);
        }

        obj.addProperty("CONTENTS",content);

        // These flags record which media kinds appear, so the top-level POST_TYPE can be "A" for a
        // mix.
        boolean isPhoto = false;
        boolean isVideo = false;

        if(list.size() > 0){

            JsonArray array = new JsonArray();

            for(int i = 0; i < list.size(); i++){
                GalleryData data = list.get(i);

                JsonObject mediaObj = new JsonObject();

                // Anything whose media type is not MediaStore's video type is sent as photo "P"
                // with IMAGE_URL.
                if(data.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                    mediaObj.addProperty("POST_TYPE", "V");
                    mediaObj.addProperty("MOVIE_URL",data.getServerMediaUri());
                    isVideo = true;
                }else{
                    mediaObj.addProperty("POST_TYPE", "P");
                    mediaObj.addProperty("IMAGE_URL",data.getServerMediaUri());
                    isPhoto = true;
                }

                // Width and height are sent as strings, so 1080 becomes "1080".
                mediaObj.addProperty("MEDIA_WIDTH", "" + data.getWidth());
                mediaObj.addProperty("MEDIA_HEIGHT", "" + data.getHeight());
                mediaObj.addProperty("THUMBNAIL_URL", data.getThumbnail());

                array.add(mediaObj);
            }

            obj.add("MEDIA_LIST",array);
            // The top-level thumbnail comes from the first media item only.
            obj.addProperty("THUMBNAIL_URL",list.get(0).getThumbnail());
        }

        // One photo and one video give "A", two videos give "V", and no media at all gives "P". An
        // explicit postType overrides this, and only in that case are the non-empty customer, card
        // and gift IDs added.
        if(postType.isEmpty()) {
            if (isPhoto && isVideo) {
                obj.addProperty("POST_TYPE", "A");
            } else if (isVideo) {
                obj.addProperty("POST_TYPE", "V");
            } else {
                obj.addProperty("POST_TYPE", "P");
            }
        } else {
            obj.addProperty("POST_TYPE", postType);

            if(customerId!=null && !customerId.isEmpty()) {
                obj.addProperty("CUSTOMER_ID", customerId);
            }

            if(cardId!=null && !cardId.isEmpty()) {
                obj.addProperty("CARD_ID", cardId);
            }

            if(giftId!=null && !giftId.isEmpty()) {
                obj.addProperty("GIFT_ID", giftId);
            }
        }

        if(tags!=null && !tags.equals("")) {
            try {
                // "#cat #dog" becomes "cat dog" and splits into two tags. A double space yields an
                // empty tag name, and split drops trailing empty strings.
                String[] tagArray = tags.replace("#", "").split(" ");

                if(tagArray.length >0){
                    JsonArray array = new JsonArray();

                    for(int i = 0; i < tagArray.length; i++){
                        String tagName = tagArray[i];

                        JsonObject tagObj = new JsonObject();
                        tagObj.addProperty("TAG_NAME",tagName);

                        array.add(tagObj);
                    }
                    obj.add("TAG_LIST",array);
                }
            } catch(Exception ex) {
                CLOG.error(ex);
            }
        }

        Gson gson = new GsonBuilder().create();

        // "Y" with an empty list still sends PRODUCT_YN "N", so the flag is "Y" only when
        // PRODUCT_LIST is present.
        if(productYn!=null && productYn.equals("Y")){
            if(productList.size() > 0){
                // Whole ProductData objects go through Gson's field mapping, unlike
                // RequestPostUpdate, which sends only PRODUCT_ID and ORDER_NO.
                JsonArray array = gson.toJsonTree(productList).getAsJsonArray();
                obj.add("PRODUCT_LIST",array);
                obj.addProperty("PRODUCT_YN","Y");
            } else {
                obj.addProperty("PRODUCT_YN","N");
            }
        } else {
            obj.addProperty("PRODUCT_YN","N");
        }

        // A null or empty socialList leaves SOCIAL_LIST out.
        if(socialList != null && socialList.size() > 0) {
            JsonArray array = gson.toJsonTree(socialList).getAsJsonArray();
            obj.add("SOCIAL_LIST",array);
        }

        try{
            mEncryptData = SeedCbcCipher.getSeedEncryptData(obj.toString());
        }catch (Exception ex){
            CLOG.error(ex);
        }
    }

}

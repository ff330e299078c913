/*
 * Encrypts the fields of an edited product into ENCRYPT_DATA. It follows the same steps as product
 * registration but also carries PRODUCT_ID and takes each image URL from getPhotoUri rather than
 * getServerMediaUri. Blank text fields are omitted, so only the values supplied are sent.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Description : 제품정보를 수정하기 위해  서버에 전송하는 데이터
 */
public class RequestCustomerProductUpdate {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerProductUpdate(String productId,
                                        String categoryCode,
                                        String productName,
                                        String productDesc,
                                        String productPrice,
                                        String productUrl,
                                        ArrayList<GalleryData> imageList,
                                        boolean displayYn) {
        JsonObject object = new JsonObject();
        // A null or empty productId leaves PRODUCT_ID out of the payload.
        if(productId != null && !productId.equals("")) object.addProperty("PRODUCT_ID", productId);
        if(categoryCode != null && !categoryCode.equals("")) object.addProperty("CATEGORY_CODE", categoryCode);
        if(productName != null && !productName.equals("")) object.addProperty("PRODUCT_NAME", productName);
        if(productDesc != null && !productDesc.equals("")) object.addProperty("PRODUCT_DESC", productDesc);
        if(productPrice != null && !productPrice.equals("")) object.addProperty("PRODUCT_PRICE", productPrice);
        if(productUrl != null && !productUrl.equals("")) object.addProperty("PRODUCT_URL", productUrl);

        // Trace for three images: index 0 goes to IMAGE_URL1, 1 to IMAGE_URL2 and 2 to IMAGE_URL3.
        // A fourth entry would also write IMAGE_URL1 and replace the first, since each key holds
        // one value. An empty or null list sends no image key.
        if(imageList != null && imageList.size() > 0) {
            for(int i=0; i < imageList.size(); i++) {
                GalleryData data = imageList.get(i);
                if(i == 1) {
                    object.addProperty("IMAGE_URL2", data.getPhotoUri());
                }else if(i == 2) {
                    object.addProperty("IMAGE_URL3", data.getPhotoUri());
                }else {
                    object.addProperty("IMAGE_URL1", data.getPhotoUri());
                }
            }
        }

        // DISPLAY_YN is always written, as Y for true and N for false.
        if(displayYn) {
            object.addProperty("DISPLAY_YN", "Y");
        }else {
            object.addProperty("DISPLAY_YN", "N");
        }

        String customerData = object.toString();
        // An encryption error is only logged, leaving the field null.
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

/*
 * Collects a new product's fields into JSON and encrypts it into ENCRYPT_DATA. Text fields are
 * included only when non-blank, and up to three images are mapped to numbered URL keys using each
 * item's getServerMediaUri. The display flag is always sent as Y or N.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Description : 제품등록를 서버에 등록하기 위해  서버에 전송하는 데이터
 */
public class RequestCustomerProductRegist {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerProductRegist(ArrayList<GalleryData> imageList,
                                        String categoryCode,
                                        String productName,
                                        String productDesc,
                                        String productPrice,
                                        String productUrl,
                                        boolean displayYn) {
        JsonObject object = new JsonObject();
        if(categoryCode != null && !categoryCode.equals("")) object.addProperty("CATEGORY_CODE", categoryCode);
        if(productName != null && !productName.equals("")) object.addProperty("PRODUCT_NAME", productName);
        if(productDesc != null && !productDesc.equals("")) object.addProperty("PRODUCT_DESC", productDesc);
        if(productPrice != null && !productPrice.equals("")) object.addProperty("PRODUCT_PRICE", productPrice);
        if(productUrl != null && !productUrl.equals("")) object.addProperty("PRODUCT_URL", productUrl);

        // Index 0 fills IMAGE_URL1, 1 fills IMAGE_URL2 and 2 fills IMAGE_URL3. Indexes from 3 on
        // also fall to IMAGE_URL1, and because a JsonObject keeps one value per key the last of
        // those replaces the first image. A null or empty list sends no image keys.
        if(imageList != null && imageList.size() > 0) {
            for(int i=0; i < imageList.size(); i++) {
                GalleryData data = imageList.get(i);
                if(i == 1) {
                    object.addProperty("IMAGE_URL2", data.getServerMediaUri());
                }else if(i == 2) {
                    object.addProperty("IMAGE_URL3", data.getServerMediaUri());
                }else {
                    object.addProperty("IMAGE_URL1", data.getServerMediaUri());
                }
            }
        }

        // The boolean becomes the string Y or N, so DISPLAY_YN is present in every request.
        if(displayYn) {
            object.addProperty("DISPLAY_YN", "Y");
        }else {
            object.addProperty("DISPLAY_YN", "N");
        }

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

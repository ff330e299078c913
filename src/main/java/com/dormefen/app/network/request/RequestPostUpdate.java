/*
 * Builds the encrypted request body for editing a post. POST_ID, CONTENTS, an optional TITLE, tags
 * and products go into one JSON object. Its text is passed to SeedCbcCipher, and only the result
 * is kept in mEncryptData for Gson to send as ENCRYPT_DATA. A failed encryption is logged and
 * leaves the field null.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.VO.ProductData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RequestPostUpdate {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public RequestPostUpdate(String postId, String title, String content, String tags, String productYn, ArrayList<ProductData> productList) {
        JsonObject obj = new JsonObject();
        // postId and content are added even when null, as JSON null.
        obj.addProperty("POST_ID",postId);
        obj.addProperty("CONTENTS",content);

        if(title!=null && !title.equals("")){
            obj.addProperty("TITLE",title);
        }

        if(tags!=null && !tags.equals("")) {
            try {
                // "#a #b" gives tags "a" and "b", and each extra space between words adds an empty
                // tag name.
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

        // productList must be non-null when productYn is "Y". With an empty list, the flag falls
        // back to "N".
        if(productYn!=null && productYn.equals("Y")){
            if(productList.size() > 0){
                JsonArray array = new JsonArray();

                for(int i = 0; i < productList.size(); i++) {
                    ProductData data = productList.get(i);

                    JsonObject proObj = new JsonObject();
                    // Only the product ID and order number are sent for each product, in list
                    // order.
                    proObj.addProperty("PRODUCT_ID", data.getPRODUCT_ID());
                    proObj.addProperty("ORDER_NO", data.getORDER_NO());

                    array.add(proObj);
                }
                obj.add("PRODUCT_LIST",array);
                obj.addProperty("PRODUCT_YN","Y");
            } else {
                obj.addProperty("PRODUCT_YN","N");
            }
        } else {
            obj.addProperty("PRODUCT_YN","N");
        }

        try{
            mEncryptData = SeedCbcCipher.getSeedEncryptData(obj.toString());
        }catch (Exception ex){
            CLOG.error(ex);
        }
    }

}

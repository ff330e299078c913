/*
 * Response to a customer existence check. Each getter decrypts the whole payload and reads one
 * key, so the customer ID, general flag, email, MDN, dial code and code list each cost a full
 * decrypt and parse. The string getters yield "" when the key is missing or decryption fails.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.VO.CommonCodeData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResponseCustomerExist extends CommonResponse {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public List<CommonCodeData> getCodeList(){
        // Malformed CODE_LIST JSON gives an empty list, while a missing key gives null.
        return getList(getValueSeedDecrypt(mEncryptData,"CODE_LIST"),new TypeToken<ArrayList<CommonCodeData>>(){}.getType());
    }

    public String getCustomerId() {
        return getValueSeedDecrypt(mEncryptData,"CUSTOMER_ID");
    }

    public String getGeneralYn() {
        return getValueSeedDecrypt(mEncryptData,"GENERAL_YN");
    }

    public String getEmail() {
        return getValueSeedDecrypt(mEncryptData,"EMAIL");
    }

    public String getMdn(){
        return getValueSeedDecrypt(mEncryptData,"MDN");
    }

    public String getDialCode(){
        return getValueSeedDecrypt(mEncryptData,"DIAL_CODE");
    }

    @Override
    public String toString() {
        // The result keeps the encrypted text, and decrypting here only brings failures into the
        // log.
        String result = "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
        try {
            SeedCbcCipher.getSeedDecryptData(mEncryptData);
        } catch (Exception ex) {
            CLOG.error(ex);
        }
        return result;
    }

}

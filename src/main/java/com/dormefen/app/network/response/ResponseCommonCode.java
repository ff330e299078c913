/*
 * Response carrying common codes: getCodeList decrypts the payload, reads CODE_LIST and parses it
 * into CommonCodeData objects.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.VO.CommonCodeData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResponseCommonCode extends CommonResponse {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public List<CommonCodeData> getCodeList(){
        // This goes through getList, so malformed JSON gives an empty list, while a missing key
        // gives "" and therefore null.
        return getList(getValueSeedDecrypt(mEncryptData,"CODE_LIST"),new TypeToken<ArrayList<CommonCodeData>>(){}.getType());
    }

    @Override
    public String toString() {
        // Only the encrypted payload appears in the result, and a failed decryption is logged.
        String result = "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
        try {
            SeedCbcCipher.getSeedDecryptData(mEncryptData);
        } catch (Exception ex) {
            CLOG.error(ex);
        }
        return result;
    }

}

/*
 * Base class for the response types. Gson fills RESULT_CODE and RESULT_MESSAGE, and each subclass
 * holds its own ENCRYPT_DATA field and reads values through these helpers. Each keyed read
 * decrypts and parses the whole payload again, so getters share no cached state.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonResponse{

    @SerializedName("RESULT_CODE")
    String mResCode;

    @SerializedName("RESULT_MESSAGE")
    String mResMsg;

    public CommonResponse() {
    }

    public String getResCode() {
        return mResCode;
    }

    public String getResMsg() {
        return mResMsg;
    }

    public JSONObject getJsonObjectSeedDecrypt(String encryptData){
        try{
            String decryptData = SeedCbcCipher.getSeedDecryptData(encryptData);
            return new JSONObject(decryptData);
        } catch(Exception e){
            CLOG.error(e);
        }
        return null;
    }

    /**
     * Any failure in decrypting, parsing or finding the key is swallowed and yields "", so callers
     * cannot tell an absent key from an empty value.
     */
    public String getValueSeedDecrypt(String encryptData, String key){
        String value = "";
        try{
            String decryptData = SeedCbcCipher.getSeedDecryptData(encryptData);

            JSONObject obj = new JSONObject(decryptData);

            value = obj.getString(key);
        }catch (Exception ex){
        }
        return value;
    }

    public int getIntValueSeedDecrypt(String encryptData, String key){
        // Throws NumberFormatException when the key is missing, since "" cannot be parsed; "12"
        // gives 12.
        return Integer.parseInt(getValueSeedDecrypt(encryptData,key));
    }

    public <T> List<T> getList(String jsonString, Type type){
        Gson gson = new Gson();
        try {
            // Gson returns null for an empty string, such as the "" fallback above, so the empty
            // list appears only when parsing throws.
            return gson.fromJson(jsonString, type);
        }catch (Exception ex){
            return new ArrayList<T>();
        }
    }

    public <T> ArrayList<T> getArrayList(String jsonString, Type type){
        Gson gson = new Gson();
        // There is no catch here, so malformed JSON throws to the caller, and "" gives null.
        return gson.fromJson(jsonString, type);
    }

    public List<HashMap<String, Object>> getMapList(String encryptData) {
        Gson gson = new Gson();
        // Parses the argument directly as JSON, without decrypting it.
        return gson.fromJson(encryptData, new TypeToken<List<HashMap<String, Object>>>() {
        }.getType());
    }

    public Map getMap(String encryptData) {
        Gson gson = new Gson();
        // Also parses the argument directly, without decryption, into a raw map.
        return gson.fromJson(encryptData, new HashMap().getClass());
    }

}

/*
 * Response carrying a customer's profile. Each string getter decrypts the whole payload and
 * returns one key, or "" when decryption, parsing or the lookup fails. isShowRecommend builds on
 * getLastJoinDate to decide whether the last join falls within seven days of now.
 */
package com.dormefen.app.network.response;

import android.text.format.DateUtils;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ResponseCustomerInfo extends CommonResponse {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public String getEmail() {
        return getValueSeedDecrypt(mEncryptData,"EMAIL");
    }

    public String getCustomerId(){
        return getValueSeedDecrypt(mEncryptData,"CUSTOMER_ID");
    }

    public String getMdn(){
        return getValueSeedDecrypt(mEncryptData,"MDN");
    }

    public String getDialCode(){
        return getValueSeedDecrypt(mEncryptData,"DIAL_CODE");
    }

    public String getCustomerType(){
        return getValueSeedDecrypt(mEncryptData,"CUSTOMER_TYPE");
    }

    public String getProfileName(){
        return getValueSeedDecrypt(mEncryptData,"PROFILE_NAME");
    }

    public String getIntroduction(){
        return getValueSeedDecrypt(mEncryptData,"INTRODUCTION");
    }

    public String getShootingMessage(){
        return getValueSeedDecrypt(mEncryptData,"SHOOTING_MESSAGE");
    }

    public String getProfileImageUrl(){
        return getValueSeedDecrypt(mEncryptData,"PROFILE_IMAGE_URL");
    }

    public String getMainImageUrl(){
        return getValueSeedDecrypt(mEncryptData,"MAIN_IMAGE_URL");
    }

    public String getCustomerMdnYn(){
        return getValueSeedDecrypt(mEncryptData,"CUSTOMER_MDN_YN");
    }

    public String getCardThankType(){
        return getValueSeedDecrypt(mEncryptData,"CARD_THANK_TYPE");
    }

    public String getCardThankMessage(){
        return getValueSeedDecrypt(mEncryptData,"CARD_THANK_MESSAGE");
    }

    public String getCardThankVideoUrl(){
        // Reads the CARD_THANK_IMAGE_URL key.
        return getValueSeedDecrypt(mEncryptData,"CARD_THANK_IMAGE_URL");
    }

    public String getCardThankThumbnailUrl(){
        return getValueSeedDecrypt(mEncryptData,"CARD_THANK_THUMBNAIL_URL");
    }

    public String getExistPayPasswordYn(){
        return getValueSeedDecrypt(mEncryptData,"EXIST_PAY_PASSWORD_YN");
    }

    public String getLastJoinDate() {
        return getValueSeedDecrypt(mEncryptData, "LAST_JOIN_DATE");
    }

    /**
     * A join three days ago gives a gap of 259,200,000 ms, within the 604,800,000 ms limit, so the
     * result is true; a join eight days ago gives false.
     */
    public boolean isShowRecommend() {
        String lastJoinDate = getLastJoinDate();
        try {
            // The value must be 14 digits for year, month, day, hour, minute and second, read in
            // the device's default time zone. The "" from a missing key fails to parse and gives
            // false.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            long timeMilli = dateFormat.parse(lastJoinDate).getTime();
            long currentTime = System.currentTimeMillis();
            CLOG.debug("isShowRecommend() = " + ((currentTime - timeMilli) <= (DateUtils.DAY_IN_MILLIS * 7)));
            // A join time later than now gives a negative gap and also returns true.
            if((currentTime - timeMilli) <= (DateUtils.DAY_IN_MILLIS * 7)) {
                return true;
            }
        } catch (ParseException e) {
            CLOG.debug(e);
        }
        return false;
    }

    @Override
    public String toString() {
        // The returned string keeps the encrypted payload, and the decrypted text only reaches the
        // debug log.
        String result = "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
        try {
            String tempDecryptData = SeedCbcCipher.getSeedDecryptData(mEncryptData);
            CLOG.debug("toString()=" + tempDecryptData);
        } catch (Exception ex) {
            CLOG.error(ex);
        }
        return result;
    }

}

/*
 * Three static helpers, each hashing a string's default-charset bytes with SHA-256 and returning
 * hex text; they differ only in letter case and edge handling. getSHA256 gives uppercase and the
 * literal "dump" for null or empty input. getEncryptSHA256 gives lowercase, zero-padded to 64
 * digits. encryptPwdToSha256 gives uppercase, or null if the algorithm is missing. No state is
 * shared between calls.
 */
package com.dormefen.app.security;

import com.dormefen.app.utils.CLOG;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaEncryptor {

    public static String getSHA256(String enc) {
        String sha = "";
        int i = 0;

        try {
            if (enc == null || enc.length() == 0) {
                return "dump";
            }

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(enc.getBytes()); //문자열 byte형 변환
            byte[] mdb = md.digest();

            for (i = 0; i < mdb.length; i++) {
                // Masking with 0xff turns a signed byte such as -1 into 255 (FF). A one-digit
                // result such as A for 0x0A gets a leading 0, keeping two digits per byte.
                String temp = Integer.toHexString(mdb[i] & 0xff).toUpperCase();
                if (temp.length() == 1) {
                    sha += "0";
                }
                sha += temp;
            }

        } catch (NoSuchAlgorithmException e) {
            CLOG.error("암호화 에러" + e.toString());
        }

        return sha;
    }

    public static String getEncryptSHA256(String Req) {
        String returnValue = "";
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(Req.getBytes());
            // BigInteger(1, ...) reads the digest as positive. %064x restores leading zeros the
            // number loses, so a digest starting with 0x00 still gives 64 digits instead of 62.
            returnValue = String.format("%064x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    public static String encryptPwdToSha256(String rawPwd) throws Exception {
        String returnPwd = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(rawPwd.getBytes());
            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the extra one: 0x0a
                // becomes 10a, then 0a. This keeps two digits per byte, 64 characters in all.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            returnPwd = sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return returnPwd;
    }

}

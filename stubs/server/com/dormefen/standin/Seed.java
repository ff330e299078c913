// The server side of the API payload encryption (ENCRYPT_DATA): SEED / CBC / PKCS#7, standard Base64,
// IV = first 16 characters of the request's TRANSACTION_ID header.
package com.dormefen.standin;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Seed {

    public static String encrypt(String key, String transactionId, String plain) throws Exception {
        return Base64.getEncoder().encodeToString(run(true, key, transactionId, plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String key, String transactionId, String encrypted) throws Exception {
        return new String(run(false, key, transactionId, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static byte[] run(boolean encrypt, String key, String transactionId, byte[] in) throws Exception {
        byte[] iv = transactionId.substring(0, 16).getBytes(StandardCharsets.US_ASCII);
        PaddedBufferedBlockCipher cipher =
                new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key.getBytes(StandardCharsets.UTF_8)), iv));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        n += cipher.doFinal(out, n);
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }
}

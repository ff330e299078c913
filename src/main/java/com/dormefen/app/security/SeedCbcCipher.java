package com.dormefen.app.security;

import android.util.Base64;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;

/**
 * SEED in CBC mode with PKCS#7 padding for the API payloads (ENCRYPT_DATA), Base64 text without line
 * breaks. The IV is the first 16 characters of the init value, the transaction id that CNetManager
 * sends in the TRANSACTION_ID header. The 16-byte key is the setting dormefen.seedKey (a system
 * property), which the API server reads too.
 */
public class SeedCbcCipher {
    public static final String KEY_SETTING = "dormefen.seedKey";

    private static String initValue = "1911010100000000";

    public static String getInitValue() {
        return initValue;
    }

    public static void setInitValue(String value) {
        initValue = value;
    }

    public static String getSeedEncryptData(String plain) throws Exception {
        byte[] out = run(true, plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String getSeedDecryptData(String encrypted) throws Exception {
        byte[] out = run(false, Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] run(boolean encrypt, byte[] in) throws Exception {
        String key = System.getProperty(KEY_SETTING);
        if (key == null) throw new IllegalStateException("no SEED key: set " + KEY_SETTING);
        byte[] iv = initValue.substring(0, 16).getBytes(StandardCharsets.US_ASCII);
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

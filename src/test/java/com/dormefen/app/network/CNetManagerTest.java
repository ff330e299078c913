/*
 * Runs CNetManager requests against the test server and checks what comes back. The call helper
 * builds a fresh manager, starts one asynchronous request and blocks until the response body
 * arrives. Two tests read init data and common codes that the server serves from its store. The
 * other two work on SeedCbcCipher's static init value, which every manager and cipher call share.
 * They check that building a manager renews that value, and that a payload decrypts only under the
 * value it was encrypted with.
 */
package com.dormefen.app.network;

import com.dormefen.app.AppTestBase;
import com.dormefen.app.VO.CommonCodeData;
import com.dormefen.app.network.request.RequestCommonCode;
import com.dormefen.app.network.request.RequestInitData;
import com.dormefen.app.network.response.ResponseCommonCode;
import com.dormefen.app.network.response.ResponseInitData;
import com.dormefen.app.security.SeedCbcCipher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Issue 2: requests go out SEED-encrypted under the transaction id, and the answers are read back. */
public class CNetManagerTest extends AppTestBase {

    /**
     * Hands the request lambda a new CNetManager and a callback. The callback stores the response
     * body, or fails the test on a transport failure. waitUntil then blocks until a body is
     * present. A response whose body is null, such as an HTTP error, leaves the reference empty,
     * so the wait does not end on it.
     */
    private static <T> T call(java.util.function.BiConsumer<CNetManager, Callback<T>> request) {
        AtomicReference<T> body = new AtomicReference<>();
        request.accept(new CNetManager(RuntimeEnvironment.getApplication()), new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                body.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                fail(t.toString());
            }
        });
        waitUntil(() -> body.get() != null);
        return body.get();
    }

    @Test
    public void initDataReachesServerAndAnswerIsDecrypted() {
        // These store fields make the server's init answer carry a forced update, a version and an
        // update URL for the assertions below.
        server.store.app.forceUpdateYn = "Y";
        server.store.app.newAppVersion = "9.9.9";
        server.store.app.updateUrl = "market://details?id=com.dormefen.app";
        try {
            ResponseInitData answer = call((net, cb) -> net.requestInitData(new RequestInitData(RuntimeEnvironment.getApplication()), cb));
            // A result code of "0" is the value the test expects for a successful init answer.
            assertEquals("0", answer.getResCode());
            assertEquals("Y", answer.getForceUpdateYn());
            assertEquals("market://details?id=com.dormefen.app", answer.getUpdateUrl());
        } finally {
            // The finally block puts forceUpdateYn back to "N", so the flag is cleared even when
            // an assertion fails and later tests see no forced update.
            server.store.app.forceUpdateYn = "N";
        }
    }

    @Test
    public void commonCodeListsDialCodes() {
        ResponseCommonCode answer = call((net, cb) -> net.requestCommonCode(new RequestCommonCode("DIAL_CODE"), cb));
        List<CommonCodeData> codes = answer.getCodeList();
        // At least two codes are required, so a single decoded entry would not pass.
        assertTrue(codes.size() > 1);
        // The first entry must be Korea, so the list keeps the server's order through decryption
        // and parsing.
        assertEquals("Korea, Republic of", codes.get(0).getCODE_VALUE());
    }

    @Test
    public void transactionIdStartsAsPlaceholderAndIsReplacedByNow() {
        // This value does not start with "20", so the assertions can pass only if constructing a
        // CNetManager replaced it.
        SeedCbcCipher.setInitValue("1911010100000000");
        new CNetManager(RuntimeEnvironment.getApplication());
        String id = SeedCbcCipher.getInitValue();
        assertTrue(id.startsWith("20"));
        // The renewed value must be at least 16 characters, the same length as the value set
        // above.
        assertTrue(id.length() >= 16);
    }

    @Test
    public void payloadEncryptedUnderOneInitValueDoesNotDecryptUnderAnother() throws Exception {
        SeedCbcCipher.setInitValue("2026121709000000");
        // The encrypt-then-decrypt round trip under one init value must give back the same JSON
        // before the mismatch is tried.
        String encrypted = SeedCbcCipher.getSeedEncryptData("{\"M_CODE\":\"DIAL_CODE\"}");
        assertEquals("{\"M_CODE\":\"DIAL_CODE\"}", SeedCbcCipher.getSeedDecryptData(encrypted));

        // The second init value differs from the first only in its last digit. Decrypting under it
        // may throw, which the catch turns into null, or return other text. Either outcome passes
        // as long as the result is not the original JSON.
        SeedCbcCipher.setInitValue("2026121709000001");
        String other;
        try {
            other = SeedCbcCipher.getSeedDecryptData(encrypted);
        } catch (Exception e) {
            other = null;
        }
        assertNotEquals("{\"M_CODE\":\"DIAL_CODE\"}", other);
    }
}

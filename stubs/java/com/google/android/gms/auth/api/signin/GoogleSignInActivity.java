// Stand-in for the Google sign-in screen that GoogleSignInClient's intent opens: no Google service here; it signs in the
// account of the setting dormefen.account.GO ("id,email,name[,imageUrl]", numeric id) and returns it, else it fails.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.common.api.CommonStatusCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInActivity extends Activity {
    static final String EXTRA_EMAIL = "requestEmail";
    static final String EXTRA_ID_TOKEN_CLIENT = "requestIdToken";
    static final String EXTRA_STATUS = "status";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_ACCOUNT_EMAIL = "email";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_PHOTO = "photoUrl";
    private static final String EXTRA_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = System.getProperty("dormefen.account.GO");
        String[] fields = value == null ? new String[0] : value.split(",", -1);
        Intent result = new Intent();
        try {
            if (fields.length < 3) throw new NumberFormatException("no account");
            String id = String.valueOf(Long.parseLong(fields[0].trim()));
            String email = fields[1].trim();
            String photo = fields.length > 3 ? fields[3].trim() : "";
            result.putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, fields[2].trim()).putExtra(EXTRA_PHOTO, photo);
            if (getIntent().getBooleanExtra(EXTRA_EMAIL, false)) result.putExtra(EXTRA_ACCOUNT_EMAIL, email);
            String clientId = getIntent().getStringExtra(EXTRA_ID_TOKEN_CLIENT);
            if (clientId != null) result.putExtra(EXTRA_TOKEN, idToken(clientId, id, email, fields[2].trim(), photo));
            // Kept only in memory; Google Sign-In stores the last account, so
            // getLastSignedInAccount survives app restarts.
            GoogleSignIn.setLastSignedInAccount(accountOf(result));
            setResult(RESULT_OK, result);
        } catch (NumberFormatException | JSONException e) {
            setResult(RESULT_CANCELED, result.putExtra(EXTRA_STATUS, CommonStatusCodes.ERROR));
        }
        finish();
    }

    /** An unsigned token whose claims name the account (what FirebaseAuth's stand-in reads). */
    private static String idToken(String audience, String id, String email, String name, String photo) throws JSONException {
        // Carries no iss, iat or exp claims, which a Google ID token always has.
        JSONObject claims = new JSONObject().put("aud", audience).put("sub", id).put("email", email)
                .put("name", name).put("picture", photo);
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
    }

    static GoogleSignInAccount accountOf(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) return null;
        String photo = data.getStringExtra(EXTRA_PHOTO);
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ACCOUNT_EMAIL),
                data.getStringExtra(EXTRA_NAME), photo == null || photo.isEmpty() ? null : Uri.parse(photo),
                data.getStringExtra(EXTRA_TOKEN));
    }
}

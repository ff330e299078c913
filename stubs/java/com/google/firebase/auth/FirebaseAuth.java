// Stand-in for Firebase Auth's FirebaseAuth: signs in the account its credential names (a Google ID token's claims,
// or the dormefen.account.TW account "id,email,name[,imageUrl]" of a Twitter token "tw.<id>"); else the Task fails.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Completes at once with no server round trip; Firebase Auth checks the credential remotely
     * and finishes the Task later.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        try {
            user = "google.com".equals(credential.provider) ? googleUser(credential.token) : twitterUser(credential.token);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult() {});
    }

    private static FirebaseUser googleUser(String idToken) throws Exception {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length < 2) throw new IllegalArgumentException("not a Google ID token");
        // Reads the claims without checking signature, audience or expiry, unlike Firebase, which
        // rejects a token that fails verification.
        JSONObject claims = new JSONObject(new String(
                Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
        String sub = claims.getString("sub");
        String picture = claims.optString("picture", "");
        return new FirebaseUser("google.com:" + sub, "google.com", claims.optString("email", null),
                picture.isEmpty() ? null : Uri.parse(picture));
    }

    private static FirebaseUser twitterUser(String token) {
        String value = System.getProperty("dormefen.account.TW");
        String[] fields = value == null ? new String[0] : value.split(",", -1);
        if (fields.length < 3 || token == null || !token.equals("tw." + fields[0].trim())) {
            throw new IllegalArgumentException("the Twitter credential names no known account");
        }
        String email = fields[1].trim();
        String image = fields.length > 3 ? fields[3].trim() : "";
        return new FirebaseUser("twitter.com:" + fields[0].trim(), "twitter.com", email.isEmpty() ? null : email,
                image.isEmpty() ? null : Uri.parse(image));
    }
}

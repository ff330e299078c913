// Stand-in for the Facebook login screen that LoginManager opens: no Facebook service here; it signs in the account of
// the setting dormefen.account.FA ("id,email,name[,imageUrl]", numeric id), with its email if that permission was asked.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FacebookActivity extends Activity {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = System.getProperty("dormefen.account.FA");
        String[] fields = value == null ? new String[0] : value.split(",", -1);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        Intent result = new Intent();
        try {
            if (fields.length < 3) throw new NumberFormatException();
            result.putExtra(EXTRA_ID, String.valueOf(Long.parseLong(fields[0].trim())));
            result.putExtra(EXTRA_NAME, fields[2].trim());
            if (permissions != null && permissions.contains("email") && !fields[1].trim().isEmpty()) {
                result.putExtra(EXTRA_EMAIL, fields[1].trim());
            }
        } catch (NumberFormatException e) {
            result.putExtra(EXTRA_ERROR, "no Facebook account: set dormefen.account.FA to id,email,name");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}

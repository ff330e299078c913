/*
 * Launches LoginActivity under Robolectric with native graphics and waits until the login web view
 * has posted a page or a dialog has appeared. It then prints the activity, the posted URL, the
 * bridge object and the text of any showing dialog. Finally it draws the window's decor view into
 * a PNG file. It asserts nothing, so it fails only if a step throws.
 */
package com.dormefen.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=StartApp): the app in Robolectric against the stand-in
 * server, from its launcher screen; prints what is on screen and saves target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The phone-state permission is granted before setup, as AccountTestBase.startLogin also
        // does before opening this screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.loginWebview);
        // Either outcome ends the wait: a posted URL means the first page went out, and a dialog
        // means the launch stopped on a message.
        waitUntil(() -> webViewOf(webView).postedUrl != null || ShadowDialog.getLatestDialog() != null);
        // Real time passes before the report, so work scheduled on a delay can run first.
        Thread.sleep(2100);
        waitUntil(() -> true);

        System.out.println("== on screen ==");
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("web view page: " + webViewOf(webView).postedUrl);
        System.out.println("bridge: " + webViewOf(webView).getJavascriptInterface(Const.WEBVIEW_BRIDGE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView content = dialog.findViewById(R.id.dialogContentTextview);
            System.out.println("dialog: " + (content == null ? dialog : content.getText()));
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. try-with-resources closes the file even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/start-screen.png");
    }
}

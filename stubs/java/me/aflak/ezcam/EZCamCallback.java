// Stand-in for the EZCam camera library's me.aflak.ezcam.EZCamCallback (camera events).
package me.aflak.ezcam;

import android.media.Image;

public interface EZCamCallback {
    void onCameraReady();

    void onPicture(Image image);

    void onError(String message);

    void onCameraDisconnected();
}

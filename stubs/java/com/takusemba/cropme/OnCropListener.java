// Stand-in for the cropme library's com.takusemba.cropme.OnCropListener (result of CropLayout.crop).
package com.takusemba.cropme;

import android.graphics.Bitmap;

public interface OnCropListener {
    void onSuccess(Bitmap bitmap);

    void onFailure();
}

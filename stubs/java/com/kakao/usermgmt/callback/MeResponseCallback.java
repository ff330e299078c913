// Stand-in for Kakao SDK v1 com.kakao.usermgmt.callback.MeResponseCallback (answer of UserManagement.requestMe).
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onSuccess(UserProfile userProfile);

    public abstract void onFailure(ErrorResult errorResult);
}

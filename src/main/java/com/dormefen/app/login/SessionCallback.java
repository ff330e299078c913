/*
 * Listens to the Kakao SDK session. Once the session opens, it asks UserManagement for the current
 * user's profile. Every outcome, including a failure to open the session, is only written to the
 * log. Nothing is stored in DataManager or passed on to any of the login callback interfaces.
 */
package com.dormefen.app.login;

import com.dormefen.app.utils.CLOG;
import com.kakao.auth.ISessionCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

/**
 * 카카오 콜백
 */
public class SessionCallback implements ISessionCallback {

    @Override
    public void onSessionOpened() {
        // The profile is requested only after the SDK reports an open session, because the request
        // needs that session.
        requestMe();
    }

    @Override
    public void onSessionOpenFailed(KakaoException exception) {
        CLOG.error("onSessionOpenFailed : " + exception.getMessage());
    }

    public void requestMe() {
        // The request completes asynchronously, and exactly one method of this anonymous callback
        // reports its result.
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                CLOG.error("onSessionClosed : " + errorResult.getErrorMessage());
            }

            @Override
            public void onNotSignedUp() {
                CLOG.error("onNotSignedUp");
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                // The profile fields are read here only to be logged; none of them are kept after
                // this method returns.
                CLOG.debug("onSuccess");
                String nickname = userProfile.getNickname();
                String email = userProfile.getEmail();
                String profileImagePath = userProfile.getProfileImagePath();
                String thumbnailPath = userProfile.getThumbnailImagePath();
                String uuid = userProfile.getUUID();
                long id = userProfile.getId();
                CLOG.debug("nickname=" + nickname);
                CLOG.debug("" + email);
                CLOG.debug("" + profileImagePath);
                CLOG.debug("" + thumbnailPath);
                CLOG.debug("" + uuid);
                CLOG.debug("" + id);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                CLOG.error("onFailure : " + errorResult.getErrorMessage());
            }

        });
    }

}

// Stand-in for Kakao SDK v1 com.kakao.usermgmt.response.model.UserProfile: the signed-in account's profile
// (id, email, nickname and, when given, the profile image URL, which also serves as the thumbnail).
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private final long id;
    private final String email;
    private final String nickname;
    private final String profileImagePath;

    public UserProfile(long id, String email, String nickname, String profileImagePath) {
        this.id = id;
        this.email = email;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getThumbnailImagePath() {
        return profileImagePath;
    }

    /** The account setting carries no app-scoped UUID. */
    public String getUUID() {
        return null;
    }
}

// Stand-in for Kakao SDK v1 com.kakao.auth.AuthType (the way Session.open signs in).
package com.kakao.auth;

public enum AuthType {
    KAKAO_ACCOUNT
}

/*
 * Declares the server API as a Retrofit interface: each method maps one relative path to an HTTP
 * POST, and Retrofit generates the implementation that MNetManager stores in its static service
 * field. Request objects marked @Body are turned into JSON by the Gson converter the managers
 * install, and replies are parsed into the declared response type. Paths are resolved against the
 * base URL given to the managers, so that URL must end with a slash.
 */
package com.dormefen.app.network;

import com.dormefen.app.network.request.RequestActivityScoreInfo;
import com.dormefen.app.network.request.RequestCommonCode;
import com.dormefen.app.network.request.RequestCustomerAddInfo;
import com.dormefen.app.network.request.RequestCustomerExist;
import com.dormefen.app.network.request.RequestCustomerInfoChange;
import com.dormefen.app.network.request.RequestCustomerMdnUpdate;
import com.dormefen.app.network.request.RequestCustomerPostDetail;
import com.dormefen.app.network.request.RequestCustomerProductDelete;
import com.dormefen.app.network.request.RequestCustomerProductDetail;
import com.dormefen.app.network.request.RequestCustomerProductList;
import com.dormefen.app.network.request.RequestCustomerProductRegist;
import com.dormefen.app.network.request.RequestCustomerProductUpdate;
import com.dormefen.app.network.request.RequestDeviceAppCheck;
import com.dormefen.app.network.request.RequestGoogleCashOrder;
import com.dormefen.app.network.request.RequestInitData;
import com.dormefen.app.network.request.RequestMainFollowingList;
import com.dormefen.app.network.request.RequestPaymentPassCertified;
import com.dormefen.app.network.request.RequestPaymentPassRegist;
import com.dormefen.app.network.request.RequestPostActivityRegist;
import com.dormefen.app.network.request.RequestPostRegist;
import com.dormefen.app.network.request.RequestPostUpdate;
import com.dormefen.app.network.request.RequestSamsungCashOrder;
import com.dormefen.app.network.request.RequestSocialLink;
import com.dormefen.app.network.request.RequestSocialLinkList;
import com.dormefen.app.network.request.RequestWalletAddressRegist;
import com.dormefen.app.network.response.CommonResponse;
import com.dormefen.app.network.response.ResponseActivityScoreInfo;
import com.dormefen.app.network.response.ResponseCashOrder;
import com.dormefen.app.network.response.ResponseCashProductList;
import com.dormefen.app.network.response.ResponseCommonCode;
import com.dormefen.app.network.response.ResponseCustomerExist;
import com.dormefen.app.network.response.ResponseCustomerInfo;
import com.dormefen.app.network.response.ResponseCustomerPostDetail;
import com.dormefen.app.network.response.ResponseCustomerProductDetail;
import com.dormefen.app.network.response.ResponseCustomerProductList;
import com.dormefen.app.network.response.ResponseDeviceAppCheck;
import com.dormefen.app.network.response.ResponseInitData;
import com.dormefen.app.network.response.ResponseMainFollowingList;
import com.dormefen.app.network.response.ResponseSocialLinkList;
import com.dormefen.app.network.response.ResponseWalletAddressInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MHttpService
{
//-----------------------------------------------------------------------------------//
// 공통
//-----------------------------------------------------------------------------------//

    // 초기 데이터 요청
    @POST("api/common/initData")
    Call<ResponseInitData> requestInitData(@Body RequestInitData requestInitData);

    // 공통코드 리스트
    @POST("api/common/commonCode")
    Call<ResponseCommonCode> requestCommonCode(
            @Body RequestCommonCode requestCommonCode);

    // 비밀번호 인증
    @POST("api/common/payPassCertified")
    Call<CommonResponse> requestPaymentPassCertified(
            @Body RequestPaymentPassCertified requestPaymentPassCertified);

    // 인증폰 번호 변경
    @POST("api/common/customerMdnUpdate")
    Call<CommonResponse> requestCustomerMdnUpdate(
            @Body RequestCustomerMdnUpdate requestCustomerMdnUpdate);

    // 활력 정보 요청
    @POST("api/common/activityScoreInfo")
    Call<ResponseActivityScoreInfo> requestActivityScoreInfo(
            @Body RequestActivityScoreInfo requestActivityScoreInfo);

//-----------------------------------------------------------------------------------//
// 회원가입
//-----------------------------------------------------------------------------------//

    // 회원 인증 및 가입여부확인
    @POST("api/join/customerExist")
    Call<ResponseCustomerExist> requestCustomerExist(
            @Body RequestCustomerExist requestCustomerExist);

    // 회원 추가정보 입력
    @POST("api/join/customerAddInfo")
    Call<CommonResponse> requestCustomerAddInfo(
            @Body RequestCustomerAddInfo requestCustomerAddInfo);

    // 디바이스 및 어플리케이션 체크
    @POST("api/join/deviceAppCheck")
    Call<ResponseDeviceAppCheck> requestDeviceAppCheck(
            @Body RequestDeviceAppCheck requestDeviceAppCheck);

//-----------------------------------------------------------------------------------//
// 설정
//-----------------------------------------------------------------------------------//

    // 마이 정보
    @POST("api/setting/customerInfo")
    Call<ResponseCustomerInfo> requestCustomerInfo();

    // 개인 정보 수정
    @POST("api/setting/customerInfoChange")
    Call<CommonResponse> requestCustomerInfoChange(
            @Body RequestCustomerInfoChange requestCustomerInfoChange);

    // 결제 비밀번호 등록
    @POST("api/setting/paymentPassRegist")
    Call<CommonResponse> requestPaymentPassRegist(
            @Body RequestPaymentPassRegist requestPaymentPassRegist);

    // 연동 외부 SNS 리스트
    @POST("api/setting/socialLinkList")
    Call<ResponseSocialLinkList> requestSocialLinkList(
            @Body RequestSocialLinkList requestSocialLinkList);

    // 외부 SNS 연동 등록
    @POST("api/setting/socialLink")
    Call<CommonResponse> requestSocialLink(
            @Body RequestSocialLink requestSocialLink);

//-----------------------------------------------------------------------------------//
// 게시글
//-----------------------------------------------------------------------------------//

    // 게시글 등록
    @POST("api/posting/postRegist")
    Call<CommonResponse> requestPostRegist(
            @Body RequestPostRegist requestPostRegist);

    // 게시글 상세 정보
    @POST("api/customer/customerPostDetail")
    Call<ResponseCustomerPostDetail> requestCustomerPostDetail(
            @Body RequestCustomerPostDetail requestCustomerPostDetail);

    // 게시글 수정
    @POST("api/main/postUpdate")
    Call<CommonResponse> requestPostUpdate(
            @Body RequestPostUpdate requestPostUpdate);

//-----------------------------------------------------------------------------------//
// 상품정보
//-----------------------------------------------------------------------------------//

    // 상품 등록
    @POST("api/commerce/customerProductRegist")
    Call<CommonResponse> requestCustomerProductRegist(
            @Body RequestCustomerProductRegist requestCustomerProductRegist);

    // 상품 수정
    @POST("api/commerce/customerProductUpdate")
    Call<CommonResponse> requestCustomerProductUpdate(
            @Body RequestCustomerProductUpdate requestCustomerProductUpdate);

    // 상품정보 상세
    @POST("api/commerce/customerProductDetail")
    Call<ResponseCustomerProductDetail> requestCustomerProductDetail(
            @Body RequestCustomerProductDetail requestCustomerProductDetail);

    // 상품 목록
    @POST("api/commerce/customerProductList")
    Call<ResponseCustomerProductList> requestCustomerProductList(
            @Body RequestCustomerProductList requestCustomerProductList);

    // 상품 삭제
    @POST("api/commerce/customerProductDelete")
    Call<CommonResponse> requestCustomerProductDelete(
            @Body RequestCustomerProductDelete requestCustomerProductDelete);

//-----------------------------------------------------------------------------------//
// 캐시
//-----------------------------------------------------------------------------------//

    // 캐시 상품 리스트
    @POST("api/cash/cashProductList")
    Call<ResponseCashProductList> requestCashProductList();

    // 캐시 - 구글 주문
    @POST("api/cash/googleCashOrder")
    Call<ResponseCashOrder> requestGoogleCashOrder(
            @Body RequestGoogleCashOrder requestGoogleCashOrder);

    // 캐시 - 삼성 주문
    @POST("api/cash/samsungCashOrder")
    Call<ResponseCashOrder> requestSamsungCashOrder(
            @Body RequestSamsungCashOrder requestSamsungCashOrder);

//-----------------------------------------------------------------------------------//
// 지갑
//-----------------------------------------------------------------------------------//

    // 지갑주소 조회
    @POST("api/wallet/walletAddressInfo")
    Call<ResponseWalletAddressInfo> requestWalletAddressInfo();

    // 지갑주소 등록
    @POST("api/wallet/walletAddressRegist")
    Call<CommonResponse> requestWalletAddressRegist(
            @Body RequestWalletAddressRegist requestWalletAddressRegist);

//-----------------------------------------------------------------------------------//
// 메인 팔로윙
//-----------------------------------------------------------------------------------//

    // 팔로우 추천 목록
    @POST("api/main/mainRecommendList")
    Call<ResponseMainFollowingList> requestMainRecommendList(
            @Body RequestMainFollowingList requestMainRecommendList);

    // 팔로잉 유저 게시글 목록
    @POST("api/main/mainFollowingList")
    Call<ResponseMainFollowingList> requestMainFollowingList(
            @Body RequestMainFollowingList requestMainFollowingList);

//-----------------------------------------------------------------------------------//
// 메인 활력
//-----------------------------------------------------------------------------------//

    // 활력 등록
    @POST("api/main/postActivityRegist")
    Call<CommonResponse> requestPostActivityRegist(
            @Body RequestPostActivityRegist requestPostActivityRegist);

}

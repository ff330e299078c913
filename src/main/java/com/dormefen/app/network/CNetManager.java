/*
 * Sends the app's API calls through a shared Retrofit service and watches the replies for an
 * expired session. Construction first refreshes the transaction ID kept in SeedCbcCipher. It then
 * rebuilds the shared service on a client whose interceptor stamps every outgoing request with the
 * content type, transaction ID, device type and ID, app version, session ID and language. Each
 * request method gets the service, builds the matching MHttpService call and hands it to
 * callEnqueueNcheckExpiredSession. That method runs the call asynchronously; when a successful
 * CommonResponse body carries the code EXPIRED_SESSION, it sends a local broadcast before passing
 * the reply on to the caller's callback.
 */
package com.dormefen.app.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dormefen.app.manager.DataManager;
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
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.DeviceUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The constructor replaces MNetManager's static service, so every MNetManager or CNetManager that
 * later calls getMyHttpService gets the header-adding client. This lasts until build() or
 * build(int) is called and stores a client without these headers.
 */
public class CNetManager extends
        MNetManager
{
    /**
     * Intent action sent through LocalBroadcastManager when a reply reports an expired session;
     * receivers must register for this exact string on the same application's
     * LocalBroadcastManager.
     */
    public static String ACTION_EXPIRED_SESSION = "ACTION_EXPIRED_SESSION";

    /**
     * Used only for LocalBroadcastManager in the reply wrapper; it holds the same Context the
     * superclass keeps in mContext, which the header interceptor reads instead.
     */
    private Context context;

    /**
     * Uses the default CNetConst.API_BASE_URL; Retrofit resolves the relative paths declared in
     * MHttpService against it, so the base URL must end with a slash.
     */
    public CNetManager(
            Context context)
    {
        this(context, CNetConst.API_BASE_URL);
    }

    public CNetManager(
            Context context, String apiBaseUrl)
    {
        // The superclass must be set up first, because buildSetHeader needs the stored base URL
        // and the interceptor reads mContext.
        super(context, apiBaseUrl);
        this.context = context;
        setTransactionID();
        // Runs while isReleaseMode still holds its default false, so the client built here
        // includes the body-level logging interceptor; setReleaseMode only affects clients built
        // after it is called.
        buildSetHeader();
    }

    /**
     * Rebuilds the shared MHttpService on a client that adds the app's headers. The header
     * interceptor is added before buildSetOkHttpClient adds the logging interceptor, and OkHttp
     * runs application interceptors in the order they were added, so logged requests already show
     * these headers.
     */
    public void buildSetHeader()
    {
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                // Each header value is read again on every request rather than captured once, so a
                // new session ID, language or transaction ID stored elsewhere goes out on the next
                // call without rebuilding the client; header() replaces any existing header of the
                // same name instead of adding a second one.
                Request original = chain.request();

                // 이제, 이 원래의 요청에 새 헤더를 추가 합니다.
                Request request =
                        original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("TRANSACTION_ID", getTransactionID())
                        .header("DEVICE_TYPE", "A")
                        .header("DEVICE_ID", DeviceUtils.getDeviceId(mContext))
                        .header("APP_VERSION", DeviceUtils.getAppVersionName(mContext))
                        .header("SESSION_ID", getSessionID())
                        .header("LANG", DataManager.getInstance(mContext).getLanguageCode())
                        .method(original.method(), original.body())
                        .build();

                // The rewritten request keeps the original method and body, so the JSON body
                // produced by the Gson converter is sent unchanged.
                return chain.proceed(request);
            }
        });
        // The superclass adds logging when not in release mode and stores the new service in the
        // static field shared by all instances.
        buildSetOkHttpClient(httpClient);
    }

    /**
     * Read by the interceptor on every request, so a session ID changed in DataManager is used
     * from the next call on.
     */
    public String getSessionID()
    {
        return DataManager.getInstance(mContext).getSessionId();
    }

    /**
     * Refreshes the transaction ID, stored as SeedCbcCipher's init value in
     * CNetConst.TRANSACTION_ID_FORMAT, each time a CNetManager is constructed. A value starting
     * with "1911" is replaced outright without parsing. Any other value is parsed back to a date
     * and replaced with the current time if it is more than 1,800,000 ms old. For example, a value
     * written 40 minutes ago gives a diff of 2,400,000 and is renewed, while one written 10
     * minutes ago gives 600,000 and is kept.
     */
    public void setTransactionID()
    {
        if (SeedCbcCipher.getInitValue().startsWith("1911")) {
            Date currentDate = new Date(System.currentTimeMillis());
            SeedCbcCipher.setInitValue(CNetConst.TRANSACTION_ID_FORMAT.format(currentDate));
        } else {
            // A value that fails to parse is left as it is, because the exception is caught here
            // and nothing is written.
            try {
                long time = System.currentTimeMillis();
                String tranId = SeedCbcCipher.getInitValue();
                Date dateTranId = CNetConst.TRANSACTION_ID_FORMAT.parse(tranId);
                // A stored time later than now gives a negative diff, which never passes the
                // 30-minute test, so such an ID is kept.
                long diff = time - dateTranId.getTime();
                if (diff > 30 * 60 * 1000) { // 30분 이상 차이날때
                    Date currentDate = new Date(System.currentTimeMillis());
                    SeedCbcCipher.setInitValue(CNetConst.TRANSACTION_ID_FORMAT.format(currentDate));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The interceptor sends this as TRANSACTION_ID on every request; if reading the init value
     * throws, an empty string is sent instead.
     */
    public String getTransactionID()
    {
        String ret = "";
        try {
            ret = SeedCbcCipher.getInitValue();
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

//-----------------------------------------------------------------------------------//

    private void callEnqueueNcheckExpiredSession(Call call, Callback callback)
    {
        CLOG.debug("callEnqueueNcheckExpiredSession()");

        // Wraps the caller's callback so every reply passes one central check. Call and Callback
        // are raw here so any endpoint can go through it, and the original response object is
        // forwarded unchanged, so the caller's typed Callback still receives its own body type.
        // enqueue runs the call off the calling thread, and on Android Retrofit delivers both
        // callbacks on the main thread.
        call.enqueue(
                new Callback()
                {
                    @Override
                    public void onResponse(
                            Call call,
                            retrofit2.Response response)
                    {
                        // Only successful HTTP replies with a parsed body are checked; error
                        // statuses and empty bodies go straight to the caller, who must still
                        // check isSuccessful.
                        if (response.isSuccessful() && response.body() != null) {
                            CLOG.debug("callEnqueueNcheckExpiredSession.onResponse() ");

                            // Bodies whose type is not a CommonResponse are never inspected, so no
                            // broadcast is sent for them whatever code they hold.
                            if (response.body() instanceof CommonResponse) {
                                CommonResponse commonResponse = (CommonResponse)response.body();
                                CLOG.debug("commonResponse.getResCode()=" + commonResponse.getResCode());

                                // The result code must match the string exactly, case included.
                                if (commonResponse.getResCode().equals("EXPIRED_SESSION")) {
                                    // The broadcast does not replace the normal reply; the
                                    // caller's callback below still runs with the same response.
                                    Intent intent = new Intent(ACTION_EXPIRED_SESSION);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            }
                        }
                        // Forwarded for every response, expired or not, so the caller always gets
                        // onResponse here.
                        callback.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(
                            Call call,
                            Throwable t)
                    {
                        // Network failures and body conversion errors skip the session check and
                        // pass straight to the caller.
                        callback.onFailure(call, t);
                    }
                }
        );
    }

//-----------------------------------------------------------------------------------//
// 공통
//-----------------------------------------------------------------------------------//

    // 초기 데이터 요청
    public void requestInitData(RequestInitData requestInitData,
            Callback<ResponseInitData> callback)
    {
        // When no service is available the method returns without calling the callback, so the
        // caller gets neither onResponse nor onFailure. getMyHttpService builds the service
        // lazily, so this only happens if that build leaves it unset; the same guard begins every
        // request method below.
        if (getMyHttpService() == null) {
            return;
        }

        // Every request method follows this pattern: the request object becomes the JSON POST body
        // of the same-named MHttpService endpoint, and the reply passes the session check before
        // reaching the callback.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestInitData(requestInitData), callback);
    }

    // 공통코드 리스트
    public void requestCommonCode(RequestCommonCode requestCommonCode,
            Callback<ResponseCommonCode> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCommonCode(requestCommonCode), callback);
    }

    // 비밀번호 인증
    public void requestPaymentPassCertified(RequestPaymentPassCertified requestPaymentPassCertified,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestPaymentPassCertified(requestPaymentPassCertified), callback);
    }

    // 인증폰 번호 변경
    public void requestCustomerMdnUpdate(RequestCustomerMdnUpdate requestCustomerMdnUpdate,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerMdnUpdate(requestCustomerMdnUpdate), callback);
    }

    // 활력 정보 요청
    public void requestActivityScoreInfo(RequestActivityScoreInfo requestActivityScoreInfo,
            Callback<ResponseActivityScoreInfo> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestActivityScoreInfo(requestActivityScoreInfo), callback);
    }

//-----------------------------------------------------------------------------------//
// 회원가입
//-----------------------------------------------------------------------------------//

    // 회원 인증 및 가입여부확인
    public void requestCustomerExist(RequestCustomerExist requestCustomerExist,
            Callback<ResponseCustomerExist> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerExist(requestCustomerExist), callback);
    }

    // 회원 추가정보 입력
    public void requestCustomerAddInfo(RequestCustomerAddInfo requestCustomerAddInfo,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerAddInfo(requestCustomerAddInfo), callback);
    }

    // 디바이스 및 어플리케이션 체크
    public void requestDeviceAppCheck(RequestDeviceAppCheck requestDeviceAppCheck,
            Callback<ResponseDeviceAppCheck> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestDeviceAppCheck(requestDeviceAppCheck), callback);
    }

//-----------------------------------------------------------------------------------//
// 설정
//-----------------------------------------------------------------------------------//

    // 마이 정보
    public void requestCustomerInfo(Callback<ResponseCustomerInfo> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        // This call carries no body object, so only the headers added by the interceptor go with
        // it.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerInfo(), callback);
    }

    // 개인 정보 수정
    public void requestCustomerInfoChange(RequestCustomerInfoChange requestCustomerInfoChange,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerInfoChange(requestCustomerInfoChange), callback);
    }

    // 결제 비밀번호 등록
    public void requestPaymentPassRegist(RequestPaymentPassRegist requestPaymentPassRegist,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestPaymentPassRegist(requestPaymentPassRegist), callback);
    }

    // 연동 외부 SNS 리스트
    public void requestSocialLinkList(RequestSocialLinkList requestSocialLinkList,
            Callback<ResponseSocialLinkList> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestSocialLinkList(requestSocialLinkList), callback);
    }

    // 외부 SNS 연동 등록
    public void requestSocialLink(RequestSocialLink requestSocialLink,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestSocialLink(requestSocialLink), callback);
    }

//-----------------------------------------------------------------------------------//
// 게시글
//-----------------------------------------------------------------------------------//

    // 게시글 등록
    public void requestPostRegist(RequestPostRegist requestPostRegist,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestPostRegist(requestPostRegist), callback);
    }

    // 게시글 상세 정보
    public void requestCustomerPostDetail(RequestCustomerPostDetail requestCustomerPostDetail,
            Callback<ResponseCustomerPostDetail> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        // Post detail is served under api/customer rather than api/posting like registration, so
        // the sections here follow the feature, not the server path.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerPostDetail(requestCustomerPostDetail), callback);
    }

    // 게시글 수정
    public void requestPostUpdate(RequestPostUpdate requestPostUpdate,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        // Post update is sent to api/main, not to the api/posting path used for registration.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestPostUpdate(requestPostUpdate), callback);
    }

//-----------------------------------------------------------------------------------//
// 상품정보
//-----------------------------------------------------------------------------------//

    // 상품 등록
    public void requestCustomerProductRegist(RequestCustomerProductRegist requestCustomerProductRegist,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerProductRegist(requestCustomerProductRegist), callback);
    }

    // 상품 수정
    public void requestCustomerProductUpdate(RequestCustomerProductUpdate requestCustomerProductUpdate,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerProductUpdate(requestCustomerProductUpdate), callback);
    }

    // 상품정보 상세
    public void requestCustomerProductDetail(RequestCustomerProductDetail requestCustomerProductDetail,
            Callback<ResponseCustomerProductDetail> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerProductDetail(requestCustomerProductDetail), callback);
    }

    // 상품 목록
    public void requestCustomerProductList(RequestCustomerProductList requestCustomerProductList,
            Callback<ResponseCustomerProductList> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerProductList(requestCustomerProductList), callback);
    }

    // 상품 삭제
    public void requestCustomerProductDelete(RequestCustomerProductDelete requestCustomerProductDelete,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestCustomerProductDelete(requestCustomerProductDelete), callback);
    }

//-----------------------------------------------------------------------------------//
// 캐시
//-----------------------------------------------------------------------------------//

    // 캐시 상품 리스트
    public void requestCashProductList(
            Callback<ResponseCashProductList> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        // The cash product list also sends no body object, only the interceptor headers.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestCashProductList(), callback);
    }

    // 캐시 - 구글 주문
    public void requestGoogleCashOrder(RequestGoogleCashOrder requestGoogleCashOrder,
            Callback<ResponseCashOrder> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        // Both cash-order methods return ResponseCashOrder, so one handler type can serve either
        // of them.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestGoogleCashOrder(requestGoogleCashOrder), callback);
    }

    // 캐시 - 삼성 주문
    public void requestSamsungCashOrder(RequestSamsungCashOrder requestSamsungCashOrder,
            Callback<ResponseCashOrder> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestSamsungCashOrder(requestSamsungCashOrder), callback);
    }

//-----------------------------------------------------------------------------------//
// 지갑
//-----------------------------------------------------------------------------------//

    // 지갑주소 조회
    public void requestWalletAddressInfo(Callback<ResponseWalletAddressInfo> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        // Wallet address lookup sends no body object either.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestWalletAddressInfo(), callback);
    }

    // 지갑주소 등록
    public void requestWalletAddressRegist(RequestWalletAddressRegist requestWalletAddressRegist,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestWalletAddressRegist(requestWalletAddressRegist), callback);
    }

//-----------------------------------------------------------------------------------//
// 메인 팔로윙
//-----------------------------------------------------------------------------------//

    // 팔로우 추천 목록
    public void requestMainRecommendList(RequestMainFollowingList requestMainRecommendList,
            Callback<ResponseMainFollowingList> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        // The recommendation list reuses RequestMainFollowingList and ResponseMainFollowingList,
        // the same types as the following-list call; only the endpoint path differs.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestMainRecommendList(requestMainRecommendList), callback);
    }

    // 팔로잉 유저 게시글 목록
    public void requestMainFollowingList(RequestMainFollowingList requestMainFollowingList,
            Callback<ResponseMainFollowingList> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        callEnqueueNcheckExpiredSession(getMyHttpService().requestMainFollowingList(requestMainFollowingList), callback);
    }

//-----------------------------------------------------------------------------------//
// 메인 활력
//-----------------------------------------------------------------------------------//

    // 활력 등록
    public void requestPostActivityRegist(
            RequestPostActivityRegist requestPostActivityRegist,
            Callback<CommonResponse> callback)
    {
        if (getMyHttpService() == null) {
            return;
        }

        // A new endpoint needs a declaration in MHttpService and a wrapper here in the same
        // pattern, so that its replies also pass the expired-session check.
        callEnqueueNcheckExpiredSession(getMyHttpService().requestPostActivityRegist(requestPostActivityRegist), callback);
    }

}

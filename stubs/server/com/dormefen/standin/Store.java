// State of the stand-in for the app's API server, S3 buckets and convert function: customers, devices,
// posts, products, orders and stored objects, kept in memory.
package com.dormefen.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds all server-side state in memory as public maps and lists that callers read and change
 * directly, with activity scores seeded in the constructor. customerForSession maps a session id
 * to a customer: it creates one with the next "dm" number the first time it sees an id, and gives
 * null for a null, empty or expired id. Post and product ids come from separate synchronized
 * counters, and stored objects sit in concurrent maps keyed first by bucket, then by key.
 */
public class Store {

    public static class AppInfo {
        public String newAppVersion = "";
        public String forceUpdateYn = "N";
        public String updateUrl = "";
        public String mainNoticeYn = "N";
        public String noticeTitle = "";
        public String noticeContents = "";
        public String noticeLinkUrl = "";
        public String appCloseYn = "N";
    }

    public static class Customer {
        public String customerId;
        public String sessionId;
        public String deviceId;
        public String customerType = "01";
        public String email = "";
        public String mdn = "";
        public String dialCode = "";
        public String profileName = "";
        public String introduction = "";
        public String shootingMessage = "";
        public String profileImageUrl = "";
        public String mainImageUrl = "";
        public String cardThankType = "";
        public String cardThankMessage = "";
        public String cardThankImageUrl = "";
        public String cardThankThumbnailUrl = "";
        public String recommendId = "";
        public String lastJoinDate;
        public String payPasswordHash;
        public int payPasswordFails;
        public String walletAddress = "";
        public long cash;
        public List<JsonObject> contacts = new ArrayList<>();
        public Set<String> following = new HashSet<>();
        public Map<String, SocialLink> socialLinks = new LinkedHashMap<>();
    }

    public static class Device {
        public String deviceId;
        public String sessionId = "";
        public String deviceToken = "";
        public String appVersion = "";
        public String appLockYn = "N";
    }

    public static class SocialLink {
        public String socialType;
        public String socialId = "";
        public String accountLinkYn = "N";
        public String postYn = "N";
    }

    public static class Product {
        public transient String customerId;
        public String PRODUCT_ID;
        public String CATEGORY_CODE = "";
        public String PRODUCT_NAME = "";
        public String PRODUCT_DESC = "";
        public String PRODUCT_PRICE = "";
        public String PRODUCT_URL = "";
        public String IMAGE_URL1 = "";
        public String IMAGE_URL2 = "";
        public String IMAGE_URL3 = "";
        public String DISPLAY_YN = "Y";
        public String POST_YN = "N";
    }

    public static class Media {
        public String POST_TYPE = "";
        public String IMAGE_URL = "";
        public String MOVIE_URL = "";
        public String THUMBNAIL_URL = "";
        public String MEDIA_WIDTH = "";
        public String MEDIA_HEIGHT = "";
    }

    public static class Post {
        public String postId;
        public String customerId;
        public String postType;
        public String title = "";
        public String contents = "";
        public String thumbnailUrl = "";
        public List<Media> media = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public String productYn = "N";
        /** product id -> ORDER_NO, in the order given */
        public Map<String, String> products = new LinkedHashMap<>();
        public String targetCustomerId = "";
        public String cardId = "";
        public String giftId = "";
        public String hiddenYn = "N";
        /** ACTIVITY_TYPE -> customer ids */
        public Map<String, Set<String>> activities = new LinkedHashMap<>();
    }

    public static class Order {
        public String store;
        public String customerId;
        public String productId;
        public String storeApprovalId;
        public String purchaseToken;
        public String paymentAmount;
        public String currencyCode;
        public String storePaymentDate;
        public String paymentTime;
        public long creditedCash;
    }

    public final AppInfo app = new AppInfo();
    public final Map<String, Customer> customers = new LinkedHashMap<>();
    public final Map<String, String> sessions = new LinkedHashMap<>();
    public final Set<String> expiredSessions = new HashSet<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** PROPERTY_ID -> ACTIVITY_SCORE */
    public final Map<String, String> activityScores = new LinkedHashMap<>();
    /** M_CODE -> code list (S_CODE, CODE_VALUE, CODE_DESC), from common-codes.json */
    public final Map<String, List<JsonObject>> commonCodes = new LinkedHashMap<>();
    /** cash products (PRODUCT_ID, PRODUCT_NAME, PRODUCT_CASH, BONUS_CASH, ORDER_NO), from cash-catalog.json */
    public final List<JsonObject> cashCatalog = new ArrayList<>();
    /** raw transactions (0x hex) the Ethereum node received, in order */
    public final List<String> rawTransactions = new ArrayList<>();
    /** bucket -> key -> bytes */
    public final Map<String, Map<String, byte[]>> objects = new ConcurrentHashMap<>();

    private int lastCustomerNo = 100000;
    private int lastPostNo;
    private int lastProductNo;

    public Store() {
        activityScores.put("ET01", "10");
        activityScores.put("ET02", "30");
        activityScores.put("ET03", "50");
    }

    /** The customer of a session the web server issued; the first request with a new session id creates it. */
    public synchronized Customer customerForSession(String sessionId) {
        if (sessionId == null || sessionId.isEmpty() || expiredSessions.contains(sessionId)) return null;
        String id = sessions.get(sessionId);
        if (id != null) return customers.get(id);
        Customer c = new Customer();
        c.customerId = "dm" + (++lastCustomerNo);
        c.sessionId = sessionId;
        c.lastJoinDate = StandInServer.now();
        customers.put(c.customerId, c);
        sessions.put(sessionId, c.customerId);
        return c;
    }

    public synchronized String newPostId() {
        return String.valueOf(++lastPostNo);
    }

    public synchronized String newProductId() {
        return "P" + (++lastProductNo);
    }

    public byte[] getObject(String bucket, String key) {
        Map<String, byte[]> b = objects.get(bucket);
        return b == null ? null : b.get(key);
    }

    /**
     * A put to a bucket that does not exist yet creates that bucket here, unlike Amazon S3, which
     * rejects the request with NoSuchBucket.
     */
    public void putObject(String bucket, String key, byte[] data) {
        objects.computeIfAbsent(bucket, k -> new ConcurrentHashMap<>()).put(key, data);
    }
}

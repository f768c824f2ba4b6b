/*
 * Process-wide static state shared by the app: purchase and display flags, price placeholders, URL
 * builders, resource lookups, and the serializable model classes for sessions, stickers, filters
 * and bokeh items. Each key getter calls a native method from the "keys" library, which the static
 * initializer loads, and Base64-decodes the result into a String. Sticker groups are kept by
 * category in allStickerData, which DataManager.pushData replaces as a whole after a successful
 * JSON parse.
 */
package com.prinebex.bgstudio.Data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentData {

    public static boolean is_premium = false;
    static {
        // Loading here, during class initialization, binds the native declarations at the end of
        // the class; if the library cannot load, initialization fails and no member of this class
        // can be used.
        System.loadLibrary("keys");
    }

    public static boolean showMainAd = true;
    public static boolean showEditAd = true;
    public static boolean showIterEnd = true;
    public static boolean showIterBegin = true;

    public static String price_weekly = "___";
    public static String price_quaterly = "___";
    public static String price_quaterly_old = "___";
    public static String price_lifetime = "___";
    public static String price_save = "___";
    public static String iap_lifetime_id = "premium1";
    public static String iap_quarterly_id = "sub_q1";
    public static String iap_quarterly_id_old = "sub_q1_old";
    public static String iap_weekly_id = "sub_w1";
    public static double show_rateapp = 0;
    public static int versionCode = -1;
    public static boolean isDisabled = false;
    public static String versionName = "";
    public static int preferred_quality = 2;
    public static List<String> prices = new ArrayList<>();
    public static List<String> prices_id = new ArrayList<>();

    public static boolean trial_period = true;

    public static String getIterKey() {
        // Decodes with Base64.DEFAULT and builds the String with the platform default charset; the
        // other key getters below follow the same pattern.
        return new String(Base64.decode(getIterID(), Base64.DEFAULT));
    }

    public static String getAdIdKeys() {
        return new String(Base64.decode(getAdAppID(),Base64.DEFAULT));
    }

    public static String getBannerKey() {
        return new String(Base64.decode(getBannerID(),Base64.DEFAULT));
    }

    public static String getBannerKey2() {
        return new String(Base64.decode(getBannerID2(),Base64.DEFAULT));
    }

    public static String getRewardKey() {
        return new String(Base64.decode(getRewardID(),Base64.DEFAULT));
    }

    public static String getGoogleMerchantKeys(){
        return new String(Base64.decode(getGoogleKey(),Base64.DEFAULT));
    }

    public static String base_url = "https://203.0.113.10/bg/";

    public static String getThumbUrl(String key) {
        // Joins base_url, the thumb folder and the key with a .png extension, so key "a1" gives
        // base_url + "/thumb/a1.png"; getFullUrl does the same with the img folder.
        return base_url + "/thumb/" + key + ".png";
    }

    public static String getFullUrl(String key) {
        return base_url + "/img/" + key + ".png";
    }

    public static List<SessionData> sessionDataList = new ArrayList<>();
    public static List<String> sessionDataPath = new ArrayList<>();
    /**
     * Has no initializer, so it stays null until assigned, unlike the other lists here, which
     * start empty.
     */
    public static List<FilterItem> filterData;
    public static List<BokehItem> bokehData = new ArrayList<>();

    public static List<Group> recyclerDataList = new ArrayList<>();

    public static int getThumbId(Activity activity, final String key) {
        // Looks up a mipmap resource named "i_" plus key in the app's own package, so key "sky"
        // looks for i_sky; getIdentifier returns 0 when no such resource exists.
        return activity.getResources().getIdentifier("i_" + key, "mipmap", activity.getPackageName());
    }

    public static int getThumbId(Context context, final String key) {
        // Same lookup for callers that hold only a Context.
        return context.getResources().getIdentifier("i_" + key, "mipmap", context.getPackageName());
    }


    /**
     * Integer codes stored in StickerData.blend_mode; names is indexed by these codes, so SCREEN
     * (1) maps to "screen".
     */
    public static class BLEND_MODE {
        public static final int NORMAL = 0;
        public static final int SCREEN = 1;
        public static final int LIGHTEN = 2;
        final public static String names[] = new String[]{"normal", "screen", "lighten"};
    }

    /**
     * Group and StickerItemData each have a constructor taking this type that ignores it; being
     * non-static, an instance needs an enclosing ContentData.
     */
    public class CustomType {

    }

    /**
     * One editing session, Serializable so it can be written with Java serialization; its bitmaps
     * are wrapped in SerialBitmap so they serialize as PNG bytes.
     */
    public static class SessionData implements Serializable {
        public String sessionName = "";
        public String img_path = "";
        public String img_hash = "";

        public int blur_bg = 3, blur_mask = 0;
        public List<StickerData> stickers = new ArrayList<>();
        public int[] cropRegion = new int[4];
        public SerialBitmap bmMask = null;
        public SerialBitmap bmThumb = null;
        public String img_name = "";
    }

    public static class RecyclerDataStagger {

        public boolean isSelecting = false;
        public boolean isSelected = false;
        public SessionData sessionData;

        /**
         * isSelected always starts false, whatever selection state the caller is in.
         */
        public RecyclerDataStagger(SessionData sessionData, boolean isSelecting) {
            this.sessionData = sessionData;
            this.isSelecting = isSelecting;
            isSelected = false;
        }
    }

    /**
     * Category key to array of groups; null until DataManager.pushData first succeeds.
     */
    public static HashMap<String, Group[]> allStickerData;

    /**
     * Filled by DataManager.pushData from "name", "thumb" and the "img" array; style is not parsed
     * there and stays 0.
     */
    public static class Group implements Serializable {
        public String title = "";
        public int style = 0;
        public StickerItemData[] stickerItemData;

        public String thumb = "";

        public Group() {
        }

        public Group(CustomType type) {
        }
    }

    /**
     * When built by DataManager.pushData, locked and bg are copied from the owning group, so every
     * item in a group shares them, and title and follower are empty.
     */
    public static class StickerItemData implements Serializable {
        public String title = "";
        public boolean locked = false;
        public boolean bg = false;
        public String id = "";
        public String follower = "";

        public StickerItemData() {
        }

        public StickerItemData(CustomType type) {
        }

        /**
         * Argument order differs from the field order: id comes first, then title, then the flags,
         * then follower.
         */
        public StickerItemData(String id, String title, boolean locked, boolean bg, String follower) {
            this.id = id;
            this.title = title;
            this.follower = follower;
            this.locked = locked;
            this.bg = bg;
        }
    }

    public static class StickerData implements Serializable {
        public String img_id = "";
        /**
         * blend_mode takes a BLEND_MODE code; alpha defaults to 255.
         */
        public int color = Color.WHITE, blur = 0, alpha = 255, blend_mode = BLEND_MODE.NORMAL;
        /**
         * Nine floats, all zero until a caller fills them.
         */
        public float[] matrix_data = new float[9];

        public String tag = "";
    }

    public static class FilterItem implements Serializable {
        public int thumb = 0;
        public int img_id = 0;
        public boolean locked = false;
        public String title = "Hello";

        public FilterItem(int thumb, int img_id, boolean locked, String title) {
            this.thumb = thumb;
            this.img_id = img_id;
            this.locked = locked;
            this.title = title;
        }
    }


    public static class BokehItem implements Serializable {
        public int thumb = 0;
        public int img_id = 0;
        public boolean locked = false;
        public String title = "Hello";

        public BokehItem(int thumb, int img_id, boolean locked, String title) {
            this.thumb = thumb;
            this.img_id = img_id;
            this.locked = locked;
            this.title = title;
        }
    }

    // Base64-encoded keys provided by the native "keys" library
    private static native String getGoogleKey();
    private static native String getAdAppID();
    private static native String getBannerID();
    private static native String getBannerID2();
    private static native String getIterID();
    private static native String getRewardID();
}

/*
 * Holds the per-process login, shop and location state and does the app's startup wiring. onCreate
 * initialises the RongIM client in the main or push process, configures the image loader, stores
 * shared display options and RSA key parts in Constants, and registers crash reporting. Only after
 * all of that does it publish itself as the static instance. Most user fields are lazy caches: a
 * getter reads its key from the private "sp_user_config" or "sp_user_location" preferences only
 * while the field is null (or zero for coordinates), and setters change memory alone. A lazily
 * opened database master and session are shared statically.
 */
package com.lanvevex.xiangzhao;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.lanvevex.xiangzhao.common.Constants;
import com.lanvevex.xiangzhao.db.DaoMaster;
import com.lanvevex.xiangzhao.db.DaoSession;

import io.rong.imkit.RongIM;

import java.io.File;

/**
 * Extends MultiDexApplication so multidex support is installed when the application attaches. The
 * Android framework creates one instance per process, so every field here, static or not, is per
 * process.
 */
public class MyApplication extends MultiDexApplication{

    // var for userinfo
    private String userName;
    private String userAccount;
    private String userId;
    private String userTicket;
    private String userMobile;
    private String userRongToken;
    private String userPortraitUri;
    private String userPasswordEncode;
    private String shopId;
    private String shopCatalogId;
    private String shopCatalogName;
    /**
     * Shared counter that starts at 0 and lasts as long as the process. Nothing here reads or
     * resets it, so cleanUserInfo leaves it unchanged.
     */
    public static int pwdErrorNum = 0;
    /**
     * Returns the instance saved at the very end of onCreate, so any call made earlier in this
     * process gets null.
     */
    public static MyApplication getInstance() {
        return instance;
    }


    private static MyApplication instance;

    /**
     * 是否是卖家
     */
    private boolean isSeller;

    /**
     * 性别
     */
    private Integer userSex;

    /**
     * 登录状态
     */
    private boolean isLogin = false;

    /**
     * 登录类型
     */
    private int userLoginType = -1;
    /**
     * 用户签名
     */
    private String signature;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters for getInstance. The instance is stored only after RongIM, the image
        // loader, the UMeng hook, the key setup and crash registration have all run, so code
        // reached from these steps cannot rely on getInstance.
        initRongIM();

        initImageLoader();
       // initUMengConfig has an empty body, so this call currently has no effect.
       initUMengConfig();
        initEnceptData();
        // bug report
        PgyCrashManager.register(this);
        // save single instance for main thread.
        instance = this;

    }

    /**
     * 初始化加密信息
     */
    public void initEnceptData()
    {
        try
        {
            Log.i("initEnceptData===","开始初始化RSA加密KEY");
            getAssets();
            // RSA modulus as a decimal string, from the setting xiangzhao.rsa.n when it is given. It
            // is written into the shared Constants on every start.
            Constants.PUBLIC_N=System.getProperty("xiangzhao.rsa.n", "147341228425512432914349832932753122393626392001801150004952621024515788504552704548400612397613200459147934804664786142946127590749370139483620118561850680202716564639354828431683213352387140905741322497430136344325241870546167278965965051626079639721459450617221506639272351923593247675951014066632974415317");
            Log.i("Constants.PUBLIC_N=",Constants.PUBLIC_N);

            // The exponent is fixed, while the modulus above can be replaced through the system
            // property; both are kept in Constants as decimal strings.
            Constants.PUBLIC_E = "65537";
            Log.i("Constants.PUBLIC_E=",Constants.PUBLIC_E);
            Log.i("initEnceptData===","结束初始化RSA加密KEY");
        }catch(Exception e)
        {
            // Any exception is only printed and startup continues, so Constants keeps whatever key
            // values were assigned before the failure.
            e.printStackTrace();
        }
    }

    // database access
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * Opens the database lazily. The first call builds a DevOpenHelper for "xiangzhao-db" and
     * wraps its writable database; later calls return that same master and ignore the context
     * passed in.
     */
    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "xiangzhao-db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * Creates one session from the shared master on first use and returns it on every later call.
     * The context matters only when the master does not exist yet.
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            // getDaoMaster already creates the master when it is missing, so this check only skips
            // a redundant call.
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * 初始化融云
     */
    private void initRongIM() {
        // RongIM is initialised only when the current process name equals the package name (the
        // main process) or is "io.rong.push"; any other process of the app skips it. If no process
        // name is found, the helper returns null and both comparisons are false.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))
                || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            RongIM.init(this);
        }
    }

    public void initUMengConfig() {
    }


    /**
     * Finds this process's name by matching its pid against the running app processes reported by
     * ActivityManager. Returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onTerminate() {//程序终止的时候执行
        super.onTerminate();
    }
    private void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Loader threads run at Thread.NORM_PRIORITY - 2, that is 5 - 2 = 3, with three threads in
        // the pool. LIFO ordering loads the most recently queued image first.
        ImageLoaderConfiguration imageLoadConfig = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))  //自定义缓存路径
                .diskCacheSize(50 * 1024 * 1024)    //自定义磁盘空间
                .diskCacheFileCount(100)    //缓存的文件数量
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .threadPoolSize(3)//线程池内加载的数量
                .build();

        // The loader singleton has to be initialised before any display call; the option sets
        // below only describe how each kind of image is shown.
        ImageLoader.getInstance().init(imageLoadConfig);
        // Round service avatar: an empty URI or a failed load shows the service_header image. The
        // 360 px corner radius turns a 720 px square image into a full circle.
        Constants.imegeServiceRoundOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.service_header) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.service_header) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(360)) // 设置成圆角图片
                .build(); // 构建完成
        /**
         * 头像显示选项
         */
         Constants.imegeServiceOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.service_header) // 设置图片Uri为空或是错误的时候显示的图片
                 .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(500))
                .build(); // 构建完成
        // Round user avatar: default_user_head is shown for an empty URI, but unlike the service
        // set, no image is set for a failed load.
        Constants.imegeHeaderRoundOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.default_user_head) // 设置图片Uri为空或是错误的时候显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(360)) // 设置成圆角图片
                .build(); // 构建完成

        // Square avatar set: ic_launcher is shown for an empty URI, and the image fades in over
        // 500 ms instead of being rounded.
        Constants.imegeHeaderOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(500))
                .build(); // 构建完成
        // Banner set: the same default_banner image covers both an empty URI and a load or decode
        // failure.
        Constants.imegeBannerOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.default_banner) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_banner) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(500))
                .build(); // 构建完成
    }

    /**
     * Lazy cache: while the field is null, the call reads "sp_user_config_account" and yields ""
     * if the key is absent. Later calls return the cached value without touching preferences. The
     * other string getters below follow the same pattern with their own keys.
     */
    public String getUserAccount() {
        if (this.userAccount == null) {
            this.userAccount = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_account", "");
        }
        return userAccount;
    }

    /**
     * Updates memory only and writes nothing to preferences. After cleanUserInfo, or in a new
     * process, the getter returns what is stored in preferences rather than this value.
     */
    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }


    public String getUserPasswordEncode() {
        if (this.userPasswordEncode == null) {
            this.userPasswordEncode = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_password", "");
        }
        return userPasswordEncode;
    }

    public void setUserPasswordEncode(String userPasswordEncode) {
        this.userPasswordEncode = userPasswordEncode;
    }

    public String getUserRongToken() {
        if (this.userRongToken == null) {
            this.userRongToken = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_rongtoken", "");
        }
        return userRongToken;
    }

    public void setUserRongToken(String userRongToken) {
        this.userRongToken = userRongToken;
    }

    public String getUserTicket() {
        if (this.userTicket == null) {
            this.userTicket = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_ticket", "");
        }
        return userTicket;
    }

    public void setUserTicket(String userTicket) {
        this.userTicket = userTicket;
    }


    public String getUserMobile() {
        if (this.userMobile == null) {
            this.userMobile = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_phone", "");
        }
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserPortraitUri() {
        if (this.userPortraitUri == null) {
            this.userPortraitUri = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_portraturi", "");
        }
        return userPortraitUri;
    }

    public void setUserPortraitUri(String userPortraitUri) {
        this.userPortraitUri = userPortraitUri;
    }

    /**
     * Login state, seller flag, login type and signature live in memory only. Each process starts
     * them at false, false, -1 and null, and none is read from preferences.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public int getUserLoginType() {
        return userLoginType;
    }

    public void setUserLoginType(int userLoginType) {
        this.userLoginType = userLoginType;
    }

    public String getUserName() {
        if (this.userName == null) {
            this.userName = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_username", "");
        }
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId_2() {
        if (this.userId == null) {
            this.userId = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_userid", "");
        }
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sex is cached as an Integer so that null can mean "not loaded yet". A missing preference
     * gives 0, which is then cached like any stored value.
     */
    public Integer getUserSex() {
        if (this.userSex == null) {
            this.userSex = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getInt("sp_user_config_usersex", 0);
        }
        return userSex;
    }

    public void setUserSex(Integer userSex) {
        this.userSex = userSex;
    }

    /**
     * @return 是否是卖家
     */
    public boolean isSeller() {
        return isSeller;
    }

    /**
     * 设置是否是卖家
     */
    public void setIsSeller(boolean isSeller) {
        this.isSeller = isSeller;
    }

    /**
     * 获取卖家商店ID
     */
    public String getShopId() {
        if (this.shopId == null) {
            this.shopId = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_shopid", "");
        }
        return shopId;
    }

    /**
     * 设置卖家商店ID
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * 获取商店目录id
     */
    public String getShopCatalogId() {
        if (this.shopCatalogId == null) {
            this.shopCatalogId = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_shopCatalogId", "");
        }
        return shopCatalogId;
    }

    /**
     * 设置店铺目录id
     */
    public void setShopCatalogId(String shopCatalogId) {
        this.shopCatalogId = shopCatalogId;
    }

    /**
     * 获取店铺目录名称
     */
    public String getShopCatalogName() {
        if (this.shopCatalogName == null) {
            this.shopCatalogName = getApplicationContext().getSharedPreferences("sp_user_config",
                    Context.MODE_PRIVATE).getString("sp_user_config_shopCatalogName", "");
        }
        return shopCatalogName;
    }

    /**
     * 设置店铺目录名称
     */
    public void setShopCatalogName(String shopCatalogName) {
        this.shopCatalogName = shopCatalogName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
    public String getSignature() {
        return signature;
    }

    /**
     * Zero is the "not loaded" marker for coordinates, so a genuine 0.0 makes the getters read
     * preferences again on every call.
     */
    private double lat = 0;
    private double lon = 0;
    // 地址
    private String cityName = "";
    private String cityCode = "";
    private String provinceName = "";

    /**
     * While lon is 0, reads "sp_user_location_lon" and parses it with Double.valueOf. An empty or
     * missing entry leaves lon at 0, and text that is not a number throws NumberFormatException
     * out of the getter.
     */
    public Double getLon() {
        if (lon == 0) {
            String lonStr= this.getApplicationContext().getSharedPreferences(
                    "sp_user_location", Context.MODE_PRIVATE).getString(
                    "sp_user_location_lon","");
            if (lonStr != null && !"".equals(lonStr))
                lon=Double.valueOf(lonStr);
        }
        return lon;
    }

    /**
     * The Double is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public void setLon(Double lon) {
        this.lon = lon;
    }

    /**
     * Works like getLon with the "sp_user_location_lat" key. For example, a stored "31.2" becomes
     * 31.2 and is cached, while "" keeps lat at 0 so the next call reads preferences again.
     */
    public Double getLat() {
        if (lat == 0) {
            String latStr= this.getApplicationContext().getSharedPreferences(
                    "sp_user_location", Context.MODE_PRIVATE).getString(
                    "sp_user_location_lat","");
            if (latStr != null && !"".equals(latStr))
                lat=Double.valueOf(latStr);
        }
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * cityName starts as "" rather than null, so this preference read happens only after
     * setCityName(null). Until then the getter returns "" or the last value set. City code and
     * province name behave the same way.
     */
    public String getCityName() {
        if (this.cityName == null) {
            this.cityName = getApplicationContext().getSharedPreferences(
                    "sp_user_location", Context.MODE_PRIVATE).getString(
                    "sp_user_location_cityname","");
        }
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        if (this.cityCode == null) {
            this.cityCode = getApplicationContext().getSharedPreferences(
                    "sp_user_location", Context.MODE_PRIVATE).getString(
                    "sp_user_location_citycode","");
        }
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getProvinceName() {
        if (this.provinceName == null) {
            this.provinceName = getApplicationContext().getSharedPreferences(
                    "sp_user_location", Context.MODE_PRIVATE).getString(
                    "sp_user_location_provincename","");
        }
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * Resets the user cache to its starting state. Nullable fields become null, so their getters
     * reload from preferences on the next call; the flags return to false and the login type to
     * -1. Location fields, pwdErrorNum and the stored preferences are left untouched.
     */
    public void cleanUserInfo() {
        this.userId = null;
        this.userAccount = null;
        this.userName = null;
        this.userPasswordEncode = null;
        this.userRongToken = null;
        this.userTicket = null;
        this.userMobile = null;
        this.userPortraitUri = null;
        this.shopId = null;
        this.shopCatalogId = null;
        this.shopCatalogName = null;
        this.isSeller = false;
        this.userSex = null;
        this.isLogin = false;
        this.signature = null;
        this.userLoginType = -1;
    }
}

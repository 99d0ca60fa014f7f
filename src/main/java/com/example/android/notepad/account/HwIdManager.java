/*
 * Keeps one process-wide record of the signed-in cloud account for the notepad app. It initialises
 * the CloudAccount SDK and logs in through getAccountsByType, then fetches the nickname and avatar
 * URL with getUserInfo and stores the avatar bitmap in the application image cache. Login status
 * is read from a content provider on a thread pool and posted to the main-looper handler, which
 * caches it in mHasLogin before calling the listener. hasLoginHwId only reads that cache.
 * Account-removal and profile-change broadcasts rerun the check, then clear state or refresh it,
 * and registered listeners hear of changes through a debounced message.
 */
package com.example.android.notepad.account;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.BitmapUtil;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.ThreadpoolManager;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides login interfaces and support interfaces so we can make
 * business logic call
 */
public class HwIdManager {
    /**
     * Sent as "loginChannel" in the bundle that loginHwAccount passes to getAccountsByType.
     */
    public static final int CHANNELNO = 64000000;

    public final static String ACCOUNT_PKG = "com.huawei.hwid";

    public static final String MODULE_KEY = "module";
    public static final String MODULE_DBANK = "notepad";

    public static final String ACTION_SHOW_ACCOUNT_INFO = "com.huawei.hwid.ACTION_MAIN_SETTINGS";
    public static final String ACTION_SHOW_CLOUD_SWITCH = "com.huawei.hicloud.action.EXTERNAL_LOGIN";

    /**
     * These two actions are the only ones registerAccountReceiver subscribes to and the only ones
     * HwAccountReceiver acts on.
     */
    private static final String ACTION_HEAD_PIC_CHANGE = "com.huawei.hwid.ACTION_HEAD_PIC_CHANGE";//头像改变
    private static final String ACTION_HWID_ACCOUNT_REMOVE = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";//账号登出


    private static final String TAG = "HwIdManager";

    /**
     * MSG_CHECK_HWID triggers a user-info refresh; MSG_CHECK_HWID_STATUS carries an async login
     * result in arg1 and the listener to call in obj.
     */
    private static final int MSG_CHECK_HWID = 10001;
    private static final int MSG_CHECK_HWID_STATUS = 10002;

    private static final int MSG_FETCH_HEADPIC = 20001;
    private static final int MSG_ACCOUNT_CHANGED = 30001;

    /**
     * Milliseconds before the check, fetch and notify messages fire. Each sender first removes any
     * pending copy, so several requests within 300 ms collapse into one delivery.
     */
    private static final int MSG_DELAY_TIME = 300;

    /**
     * Possible values of mHasLogin. Only HASLOGINED counts as logged in, so both -1 and 0 make
     * hasLoginHwId return false.
     */
    private static final int INVALID_LOGIN_STATUS = -1;
    private static final int HASLOGINED = 1;
    private static final int HASNOTLOGIN = 0;

    // 华为帐号SDK中“帐号应用未安装”的错误码
    private static final int ERROR_PACKAGE_NOT_INSTALLED = 34;

    /**
     * Created lazily inside the lock in getInstance and never replaced afterwards.
     */
    private static HwIdManager instance = null;

    private static final Object lock = new Object();

    /**
     * Always the application context, since getInstance passes getApplicationContext; the
     * singleton therefore does not hold on to an Activity.
     */
    private Context mContext = null;

    //鉴于每次都要使用，显式声明，提升效率。
    CloudHandler mLoginHandle = new CloudHandler();

    /**
     * Set in CloudHandler.onLogin and cleared by dispose and onLogout. When it is null,
     * checkLoginHwAccount starts a fresh automatic login instead of refreshing user info.
     */
    CloudAccount mAccount = null;

    /**
     * Filled from the "accountName" entry of getAccountInfo in onLogin; isDisposed treats an empty
     * value as cleared.
     */
    private String mLoginUserName; //就是帐号

    /**
     * mNickName and mHeadPictureURL are updated only when RequestHandler sees a different value;
     * the URL doubles as the image-cache key for the avatar.
     */
    private String mNickName;
    private String mHeadPictureURL;

    /**
     * Called on each MSG_ACCOUNT_CHANGED pass; addHwIdAccountListener keeps nulls and duplicates
     * out.
     */
    private ArrayList<HwIdAccountListener> mAccountListeners = new ArrayList<HwIdAccountListener>();

    private HwAccountReceiver mHwAccountReceiver = null;

    /**
     * Each checkLogin call replaces this with a new listener.
     */
    private HwIdAccountListener mCheckLoginListener;

    private boolean mIsAutoLogin = false; //判断是否是自动登录，自动登录时不需要打开hicloud开关消息界面。

    /**
     * Starts at -1 and is written only on the main thread by the MSG_CHECK_HWID_STATUS branch.
     */
    private int mHasLogin = INVALID_LOGIN_STATUS; //缓存同步登录状态

    /**
     * Every branch runs on the main looper. That includes the login-status results posted from
     * the thread pool, so the cached state and the listener list are touched on that one thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refreshes user info only while the cached status says logged in and a network is
                // active.
                case MSG_CHECK_HWID:
                    if (loginConditionUnsatisfied()) {
                        Log.i(TAG, "MSG_CHECK_HWID-> no need to get account info");
                        return;
                    }

                    checkLoginHwAccount();
                    // Drops any copy queued while this one was being handled, so one refresh
                    // covers them all.
                    mHandler.removeMessages(MSG_CHECK_HWID);
                    break;
                // The download runs on a new plain thread so the main looper is not blocked while
                // BitmapUtil fetches the picture.
                case MSG_FETCH_HEADPIC:
                    if (TextUtils.isEmpty(mHeadPictureURL)) {
                        Log.w(TAG, "MSG_FETCH_HEADPIC-> has no url");
                        return;
                    }

                    if (loginConditionUnsatisfied()) {
                        Log.i(TAG, "MSG_FETCH_HEADPIC-> no need to fetch head pic");
                        return;
                    }

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(mHeadPictureURL)) {
                                Log.w(TAG, "FetchThread-> has no url");
                                return;
                            }

                            Log.i(TAG, "FetchThread-> begin load head pic");
                            Bitmap bitmap = BitmapUtil.getUserPic(mHeadPictureURL);
                            Log.i(TAG, "FetchThread-> end load head pic");

                            // The URL is checked again after the download because dispose may have
                            // cleared it in the meantime; then the bitmap is dropped and listeners
                            // are not told.
                            if (TextUtils.isEmpty(mHeadPictureURL)) {
                                Log.w(TAG, "FetchThread-> url is null");
                                return;
                            }

                            if (null != bitmap) {
                                Log.i(TAG, "FetchThread-> refresh head pic");
                                HwNotePadApplication application = NotesUtils.getApplication(mContext);
                                // Stored under the URL, the same key that getHeadPicture reads and
                                // dispose removes.
                                application.getImageCache().putBitmap(mHeadPictureURL, bitmap);
                                notifyAccountChanged();
                            }
                        }
                    };
                    thread.start();
                    mHandler.removeMessages(MSG_FETCH_HEADPIC);
                    break;
                case MSG_ACCOUNT_CHANGED:
                    Log.d(TAG, "NotifyAccountChangeHandler->listeners count = " + mAccountListeners.size());
                    int len = mAccountListeners.size();
                    for (int i = 0; i < len; i++) {//防止第一个为空时，所有的都收不到了！！！
                        if (null != mAccountListeners.get(i)) {
                            Log.d(TAG, "NotifyAccountChangeHandler:" + mAccountListeners.get(i).toString());
                            mAccountListeners.get(i).onAccountChanged();
                        }
                    }
                    break;
                case MSG_CHECK_HWID_STATUS:
                    // The status is stored before the listener runs, so a hasLoginHwId call inside
                    // the listener already sees the new value.
                    mHasLogin = msg.arg1;
                    ((HwIdAccountListener) msg.obj).onLoginStatusChanged();
                    break;
                default:
                    Log.w(TAG, "handleMessage-> unknown branch");
            }
        }
    };

    private HwIdManager(Context context) {
        mContext = context;
    }

    /**
     * With an account object this requests user info again and leaves the changes to
     * RequestHandler. If that call throws, local state is cleared and a non-automatic login
     * follows, which opens the switch page on success. Without an account it starts an automatic
     * login, which does not.
     */
    public void checkLoginHwAccount() {
        if (null != mAccount) {
            try {
                mAccount.getUserInfo(mContext, "1000", new RequestHandler());
            } catch (Exception ex) {
                Log.e(TAG, "handleMessage->check force branch", ex);
                dispose();
                loginHwAccount(false);
            }
        } else {
            Log.i(TAG, "mAccount is null, relogin");
            loginHwAccount(true);
        }
    }

    /**
     * Shared gate for both the refresh and the avatar fetch: true when the cached status is not
     * logged in or no network is available.
     */
    private boolean loginConditionUnsatisfied() {
        return !hasLoginHwId() || !isNetworkAvailable();
    }

    /**
     * Whatever context is passed, only its application context is stored, and only on the first
     * call.
     */
    public static HwIdManager getInstance(Context context) {
        synchronized (lock) {
            if (null == instance) {
                instance = new HwIdManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * CloudAccount need to initial first
     */
    public void initialHwAccount() {
        //先初始化CloudAccount
        Bundle para = new Bundle();
        // Login starts only from the success callback. On error, including code 34 for a missing
        // account app, the failure is only logged and nothing is retried.
        CloudAccount.initial(mContext, para, new CloudRequestHandler() {
            @Override
            public void onFinish(Bundle bundle) {
                String versionName = bundle.getString("versionName");
                Log.i(TAG, "CloudAccount initial success, version = " + versionName);
                //然后登陆账号
                loginHwAccount(false);
            }

            @Override
            public void onError(ErrorStatus errorStatus) {
                int errorCode = errorStatus.getErrorCode();
                if (errorCode == ERROR_PACKAGE_NOT_INSTALLED) {
                    Log.i(TAG, "huawei account apk not exists,and will download it.");
                }
                Log.i(TAG, "CloudAccount init failed:" + errorStatus);
            }
        });
    }

    /**
     * Repeated calls do nothing while a receiver is registered; unRegisterAccountReceiver nulls
     * the field so registering again works.
     */
    public void registerAccountReceiver() {
        if (null == mHwAccountReceiver) {
            Log.i(TAG, "registerAccountReceiver");
            mHwAccountReceiver = new HwAccountReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_HWID_ACCOUNT_REMOVE);
            filter.addAction(ACTION_HEAD_PIC_CHANGE);
            mContext.registerReceiver(mHwAccountReceiver, filter);
        }
    }

    public void unRegisterAccountReceiver() {
        if (null != mHwAccountReceiver) {
            Log.i(TAG, "unRegisterAccountReceiver");
            mContext.unregisterReceiver(mHwAccountReceiver);
            mHwAccountReceiver = null;
        }
    }

    /**
     * The cached avatar is evicted before its URL is nulled, because the URL is the only key to
     * it. mHasLogin is left alone and listeners are not notified; callers do that themselves.
     */
    public void dispose() {
        mAccount = null;
        mLoginUserName = null;
        mNickName = null;
        if (null != mHeadPictureURL) {
            HwNotePadApplication application = NotesUtils.getApplication(mContext);
            application.getImageCache().remove(mHeadPictureURL);
            mHeadPictureURL = null;
        }
    }

    /**
     * Counts as disposed only when there is no account object and the user name is empty. For
     * example, after onLogout nulls mAccount but keeps the name, this returns false.
     */
    public boolean isDisposed() {
        if (null == mAccount) {
            return TextUtils.isEmpty(mLoginUserName);
        }
        return false;
    }

    /**
     * Makes no provider query. It returns true only when the account app is installed and the last
     * async result was 1, so it reports false until one checkLoginAsync round has finished.
     */
    public boolean hasLoginHwId() {
        long cost = System.currentTimeMillis();
        boolean hasLogin = false;
        if (isInstallHuaweiAccount()) {
            // 使用异步查询后缓存的登录状态
            if(mHasLogin == HASLOGINED) {
                hasLogin = true;
            }else {
                hasLogin = false;
            }

        }

        cost = System.currentTimeMillis() - cost;
        Log.i(TAG, "hasLoginHwId:" + hasLogin + " cost:" + cost);
        return hasLogin;
    }

    public boolean isInstallHuaweiAccount() {
        return CloudAccount.checkIsInstallHuaweiAccount(mContext);
    }

    /**
     * Login huawei account
     * @param isAutoLogin is auto login or not
     */
    public void loginHwAccount(boolean isAutoLogin) {
        // Kept in a field because CloudHandler.onLogin reads it only when the result arrives; a
        // later call before then overwrites it.
        mIsAutoLogin = isAutoLogin;
        Bundle para = new Bundle();
        para.putInt("loginChannel", CHANNELNO); //登入华为ID的渠道号
        para.putInt("reqClientType", 7);
        para.putBoolean("check_sim_status", false);
        para.putInt("scope", 1);
        para.putBoolean("needAuth", false);
        long cost = System.currentTimeMillis();
        // Results arrive later through mLoginHandle's callbacks, so the logged cost covers only
        // the request call, not the login.
        CloudAccount.getAccountsByType(mContext, mContext.getPackageName(), para, mLoginHandle);
        cost = System.currentTimeMillis() - cost;
        Log.i(TAG, "getLoginInfo->cost:" + cost);
    }

    /**
     * {@hide} Make business logic call when mContext check login is need!
     */
    public void checkLogin() {
        Log.i(TAG, "checkLogin");
        // Runs on the main thread once the async status arrives. Logged in with a network, it
        // queues a debounced user-info refresh. Not logged in but still holding an account object,
        // it clears the SDK's account data and local state. Otherwise it does nothing.
        mCheckLoginListener = new HwIdAccountListener() {
            @Override
            public void onAccountChanged() {
            }

            @Override
            public void onLoginStatusChanged() {
                if (hasLoginHwId() && isNetworkAvailable()) {
                    mHandler.removeMessages(MSG_CHECK_HWID);
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_HWID, MSG_DELAY_TIME);
                } else if (!hasLoginHwId() && mAccount != null) {
                    Log.i(TAG, "checkLogin->has no login account, need dispose");
                    try {
                        CloudAccount.clearAccountData(mContext);
                    } catch (Exception e) {
                        Log.w(TAG, "checkLogin->clearAccountData fail");
                    }
                    dispose();
                } else {
                    Log.i(TAG, "checkLogin->do nothing");
                }
            }
        };
        checkLoginAsync(mCheckLoginListener);
    }

    /**
     * Has network connection or not
     * @return Network is available or not
     */
    public boolean isNetworkAvailable() {
        // Returns false when there is no ConnectivityManager, no active network, or the active
        // network reports it is not available.
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Null and already-present listeners (compared with equals) are ignored, so each listener is
     * called at most once per pass.
     */
    public void addHwIdAccountListener(HwIdAccountListener listener) {
        if (null != listener && !mAccountListeners.contains(listener)) {
            Log.i(TAG, "addHwIdAccountListener");
            mAccountListeners.add(listener);
        }
    }

    public void removeHwIdAccountListener(HwIdAccountListener listener) {
        if (null != listener) {
            Log.d(TAG, "removeHwIdAccountListener");
            mAccountListeners.remove(listener);
        }
    }
    
    /**
     * Debounced: several calls within 300 ms lead to one pass over the listeners, always on the
     * main thread, even when called from the fetch thread.
     */
    public void notifyAccountChanged() {
        mHandler.removeMessages(MSG_ACCOUNT_CHANGED);
        mHandler.sendEmptyMessageDelayed(MSG_ACCOUNT_CHANGED, MSG_DELAY_TIME);
    }

    private void sendFetchHeadPicMsg() {
        // Refreshes the login status before queueing the fetch, and queues it only if a URL is
        // still set when the status arrives. The fetch branch then checks login and network once
        // more.
        checkLoginAsync(new HwIdAccountListener() {
            @Override
            public void onAccountChanged() {
            }

            @Override
            public void onLoginStatusChanged() {
                if (null != mHeadPictureURL) {
                    mHandler.removeMessages(MSG_FETCH_HEADPIC);
                    mHandler.sendEmptyMessageDelayed(MSG_FETCH_HEADPIC, MSG_DELAY_TIME);
                }
            }
        });
    }

    public String getLoginUserName() {
        return mLoginUserName;
    }

    public String getmNickName() {
        return mNickName;
    }

    /**
     * Returns null when there is no URL; otherwise it returns whatever the image cache holds under
     * that URL, which is filled only after the background fetch completes.
     */
    public Bitmap getHeadPicture() {
        if(null == mHeadPictureURL) {
            return null;
        }
        return NotesUtils.getApplication(mContext).getImageCache().getBitmap(mHeadPictureURL);
    }

    /**
     * Receives the results of getAccountsByType from loginHwAccount.
     */
    class CloudHandler implements LoginHandler {
        public void onFinish(CloudAccount[] accounts) {

        }

        @Override
        public void onLogin(CloudAccount[] accounts, int index) {
            Log.i(TAG, "CloudHandler onLogin");
            // An empty result or index -1 returns early and leaves the previous mAccount in place.
            if (accounts == null || accounts.length <= 0) {
                Log.e(TAG, "have no account, failed to login");
                return;
            }

            Log.i(TAG, "the accounts's length is : " + accounts.length
                    + ", index = " + index);

            if (index == -1) {
                Log.e(TAG, "wrong index");
                return;
            }

            try {
                // The index is used as given. Any other out-of-range value throws here and is
                // caught below before mAccount is assigned.
                mAccount = accounts[index];
                Bundle bundle = mAccount.getAccountInfo();
                mLoginUserName = bundle.getString("accountName");
                // The reply goes to RequestHandler.onFinish, which fills the nickname and avatar
                // URL.
                mAccount.getUserInfo(mContext, "1000", new RequestHandler());

                // An automatic login, from checkLoginHwAccount without an account, skips the
                // switch page; a non-automatic login opens it.
                if (mIsAutoLogin) {
                    Log.i(TAG, "auto login, not open Switch page.");
                } else {
                    //hicloud界面调起
                    openHiCloudSwitchPage();
                }
                NotePadReporter.reportLoginAccount(mContext);
            } catch (Exception ex) {
                Log.e(TAG, "onLogin->", ex);
            }
        }

        @Override
        public void onLogout(CloudAccount[] accounts, int index) {
            Log.i(TAG, "CloudHandler onLogout");
            // Only the account object is cleared; the user name, nickname and avatar stay, so
            // isDisposed still returns false afterwards.
            mAccount = null;
        }

        @Override
        public void onError(ErrorStatus errorStatus) {
            Log.w(TAG, "onError :: errCode=" + errorStatus);
        }
    }

    /**
     * Handles getUserInfo replies and turns changed nickname or avatar URL into a single listener
     * notification.
     */
    class RequestHandler implements CloudRequestHandler {

        @Override
        public void onFinish(Bundle bundle) {
            Log.i(TAG, "RequestHandler->onFinish");
            // A null bundle wipes local account state, while a bundle without "userInfo" returns
            // and leaves the state as it was.
            if(null == bundle) {
                Log.e(TAG, "RequestHandler->onFinish->bundle is null");
                dispose();
                return;
            }

            boolean dataChanged = false;
            UserInfo usrInfo = (UserInfo) bundle.getParcelable("userInfo");
            if (null == usrInfo) {
                return;
            }

            String loginUserName = usrInfo.getLoginUserName();
            // TextUtils.equals treats two nulls as equal; for example, an unchanged nickname and
            // URL set no flag and notify nobody.
            if (!TextUtils.equals(mNickName, loginUserName)) {
                Log.i(TAG, "RequestHandler->onFinish->user name changed");
                mNickName = loginUserName;
                dataChanged = true;
            }

            String url = usrInfo.getHeadPictureURL();
            if (!TextUtils.equals(mHeadPictureURL, url)) {
                Log.i(TAG, "RequestHandler->onFinish->head pic url changed");
                HwNotePadApplication application = NotesUtils.getApplication(mContext);
                // The old avatar is evicted before the URL changes, since the URL is its only key;
                // the new picture is then fetched through sendFetchHeadPicMsg.
                if (null != mHeadPictureURL) {
                    application.getImageCache().remove(mHeadPictureURL);
                }
                mHeadPictureURL = url;
                sendFetchHeadPicMsg();
                dataChanged = true;
            }

            if (dataChanged) {
                notifyAccountChanged();
            }
        }

        @Override
        public void onError(ErrorStatus errorStatus) {
            Log.e(TAG, "get user info failed, errorStatus = " + errorStatus);
        }
    }

    /**
     * onAccountChanged is called from the debounced notify pass; onLoginStatusChanged is called
     * once for each async status check that was given the listener.
     */
    public interface HwIdAccountListener {
        public void onAccountChanged();
        public void onLoginStatusChanged();
    }

    /**
     * Starts the activity only if some activity resolves the action. FLAG_ACTIVITY_NEW_TASK is
     * needed because mContext is the application context, not an Activity.
     */
    public void openHiCloudSwitchPage() {
        if (isIntentExisting(mContext, ACTION_SHOW_CLOUD_SWITCH)) {
            Log.i(TAG, "go to hicloud sync switch page");
            Intent intent = new Intent();
            intent.setAction(ACTION_SHOW_CLOUD_SWITCH);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.huawei.hidisk");
            Bundle bundle = new Bundle();
            bundle.putString(HwIdManager.MODULE_KEY, HwIdManager.MODULE_DBANK);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            Log.w(TAG, "illegal state, no acivitity on hicloud sync action.");
        }
    }

    /**
     * Matches the bare action with default-category activities and no package, so any app that
     * answers the action counts.
     */
    public static boolean isIntentExisting(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Saves the broadcast's context, intent and action in fields and starts an async status check
     * with itself as the listener; onLoginStatusChanged reads those fields once the status
     * arrives.
     */
    private static class HwAccountReceiver extends BroadcastReceiver implements HwIdAccountListener {
        Context mContext;
        Intent mIntent;
        String mAction;
        HwIdManager mManager;

        @Override
        public void onAccountChanged() {
        }

        @Override
        public void onLoginStatusChanged() {
            if (ACTION_HWID_ACCOUNT_REMOVE.equals(mAction)) {
                Log.i(TAG, "hwid account removed");
                boolean hasLogin = mManager.hasLoginHwId();
                boolean isDisposed = mManager.isDisposed();
                // Acts only when the fresh status says logged out and local state has not been
                // cleared yet, so repeated remove broadcasts dispose and notify once.
                if (!hasLogin && !isDisposed) {
                    Log.i(TAG, "hwid account removed success");
                    HwIdManager.getInstance(mContext).dispose();
                    CloudAccount.clearAccountData(mContext);
                    HwIdManager.getInstance(mContext).notifyAccountChanged();
                }
            } else if (ACTION_HEAD_PIC_CHANGE.equals(mAction)) {
                Log.i(TAG, "hwid account info changed");
                // Both extras default to false, so a broadcast carrying neither flag changes
                // nothing.
                boolean headPicChange = mIntent.getBooleanExtra("headPicChange", false);
                boolean nickNameChange = mIntent.getBooleanExtra("nickNameChange", false);
                if (mManager.hasLoginHwId() && (headPicChange || nickNameChange)) {
                    Log.i(TAG, "hwid account info need refresh");
                    // checkLogin runs one more async status check before it queues the user-info
                    // refresh.
                    mManager.checkLogin();
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null context or intent ends handling here, before any field is overwritten.
            if (null == context || null == intent) {
                Log.i(TAG, "no context or intent");
                return;
            }
            mContext = context;
            mIntent = intent;
            mAction = intent.getAction();
            mManager = HwIdManager.getInstance(context.getApplicationContext());
            // Without the account app installed, no status check is started.
            if (!mManager.isInstallHuaweiAccount()) {
                Log.w(TAG, "has no hwID app!");
                return;
            }
            if (!ACTION_HWID_ACCOUNT_REMOVE.equals(mAction) && !ACTION_HEAD_PIC_CHANGE.equals(mAction)) {
                Log.i(TAG, "onReceive wrong action:" + mAction);
                return;
            }
            Log.i(TAG, "onReceive action:" + mAction);
            mManager.checkLoginAsync(this);
        }
    }

    /**
     * Returns at once; the listener is called later on the main thread, after mHasLogin has been
     * updated.
     */
    public void checkLoginAsync(HwIdAccountListener listener) {
        //在后台线程检测是否登录，结果回调到主线程
        getLoginStatus(mContext, mHandler, listener);
    }

    private void getLoginStatus(final Context context, final Handler handler, final HwIdAccountListener listener) {
        ThreadpoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A blocking provider query, which is why this runs on the thread pool and not on
                // the main thread.
                int hasLogin = checkLoginFromDBSync(context);//获取登录信息
                Message msg = Message.obtain();
                msg.obj = listener;
                msg.arg1 = hasLogin;
                msg.what = MSG_CHECK_HWID_STATUS;
                handler.sendMessage(msg);//回调
            }
        });
    }

    /**
     * Returns -1 for a null context, a null or empty cursor, or any Throwable; otherwise 1 when
     * the column holds 1 and 0 for any other value, so 2 gives 0. The finally block closes the
     * cursor even on the return from catch.
     */
    private int checkLoginFromDBSync(Context context) {
        if (context == null) {
            return INVALID_LOGIN_STATUS;
        }
        /**
         * 默认为无效状态：查询异常或没有查询结果
         */
        int hasLogined = INVALID_LOGIN_STATUS;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.huawei.hwid.api.provider/has_login");
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("hasLogin");
                hasLogined = cursor.getInt(index);
                if (HASLOGINED == hasLogined) {
                    hasLogined = HASLOGINED;
                } else {
                    hasLogined = HASNOTLOGIN;
                }
            }
        } catch (Throwable e) {
            return hasLogined;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasLogined;
    }
}

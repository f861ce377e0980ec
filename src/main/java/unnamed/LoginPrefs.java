/*
 * Static helpers for a login screen and user settings: input checks that show a toast and return
 * false at the first failure, and getters and setters for account, password, mobile, id and
 * several flags in the user_setting preference store. Every store access builds a new
 * MapSharePreference and keeps it in the shared static field, so no call depends on an earlier one
 * having set it up. Login state is two flags, is_login and qucik_login; saveLoginInfo stores
 * credentials and sets both, and isLoggedIn reads either. Two view helpers size a square image
 * from the screen width.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户偏好设置
 */
public class LoginPrefs {
    /**
     * Scratch reference overwritten by every store method before use; it carries no state between
     * calls and is never read without first being reassigned.
     */
    private static MapSharePreference sharedPreference = null;

    public static boolean checkCode(String code){
        // Only an empty code is rejected here; no format rule is applied to the code.
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast("验证码不为空！");
            return false;
        }
        return true;
    }
    public static boolean checkAccountAndCode(String account, String code) {
        // Checks run in order and stop at the first failure, so the user sees only one toast; an
        // empty account is reported before an empty code.
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showToast("账号不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast("验证码不为空！");
            return false;
        }
        return true;
    }

    public static boolean checkAccountAndPassword(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showToast("账号不能为空！");
            return false;
        }
        // The password is only tested for emptiness here; the format rule is applied only in
        // checkLoginInput.
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast("密码不能为空！");
            return false;
        }
        return true;
    }

    public static boolean checkLoginInput(String account, String password, String code) {
        // Checks go account, code, password, then password format, so with several bad fields only
        // the first one's toast appears.
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showToast("账号不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast("验证码不为空！");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast("密码不能为空！");
            return false;
        }
        // Emptiness is checked first, so the regex only sees a non-null, non-empty password on
        // this path.
        if (!LoginPrefs.isValidPassword(password)) {
            ToastHelper.showToast("密码格式不符合要求！");
            return false;
        }
        return true;
    }

    public static boolean checkAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showToast("账号不能为空！");
            return false;
        }

        // Account format is decided by PhoneUtils.isValidAccount; this method adds only the empty
        // check and the toasts.
        if (!PhoneUtils.isValidAccount(account)) {
            ToastHelper.showToast("帐号格式不符合要求！");
            return false;
        }
        return true;
    }

    /**
     * 密码格式 ："^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$"
     *
     * @param password PASSWORD
     * @return boolean
     */
    public static boolean isValidPassword(String password) {
        // Two lookaheads reject all-digit and all-letter strings, and the class limits input to 6
        // to 20 ASCII letters and digits: "abc123" matches, "123456" and "abcdef" fail, and "ab12"
        // fails on length.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
        Matcher matcher = p.matcher(password);
        return matcher.matches();
    }

    /**
     * 保存帐号信息
     *
     * @param account  account
     * @param password password
     * @param context  context
     */
    public static void saveAccount(String account, String password, Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        // The account goes under the Email key whatever its form, and the password is written as
        // passed in; getEmail and getPassword read these same keys back.
        sharedPreference.putStringValue(SharePreferenceKeyEnum.Email, account);
        sharedPreference.putStringValue(SharePreferenceKeyEnum.Pwd, password);
    }

    /**
     * 保存手机号
     *
     * @param context context
     */
    public static void saveMobile(Context context, String mobile) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        sharedPreference.putStringValue(SharePreferenceKeyEnum.Mobile, mobile);
    }

    /**
     * 获取保存的手机号
     *
     * @param context context
     * @return String
     */
    public static String getMobile(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        // Asks for "" as the default when no mobile has been stored.
        return sharedPreference.getStringValue(
                SharePreferenceKeyEnum.Mobile, "");
    }

    /**
     * 获取保存的帐号
     *
     * @param context context
     * @return String
     */
    public static String getEmail(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        return sharedPreference.getStringValue(
                SharePreferenceKeyEnum.Email, "");
    }

    /**
     * 获取保存的密码
     *
     * @param context context
     * @return String
     */
    public static String getPassword(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        return sharedPreference.getStringValue(
                SharePreferenceKeyEnum.Pwd, "");
    }

    /**
     * 设置是否忽略登录
     *
     * @param context context
     * @param flag    flag
     */
    public static void setIgnoreLogin(Context context, boolean flag) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        sharedPreference.putBooleanValue(SharePreferenceKeyEnum.ignore_login, flag);
    }

    /**
     * 是否忽略登录
     *
     * @param context context
     * @return boolean
     */
    public static boolean isIgnoreLogin(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        // Defaults to false when the flag has never been written.
        return sharedPreference.getBooleanValue(
                SharePreferenceKeyEnum.ignore_login, false);
    }

    /**
     * 控制是否显示轨迹操作引导
     *
     * @param context context
     * @param flag    flag
     */
    public static void setTrackGuide(Context context, boolean flag) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        sharedPreference.putBooleanValue(SharePreferenceKeyEnum.track_guide, flag);
    }

    /**
     * 控制是否显示轨迹操作引导
     *
     * @param context context
     * @return boolean
     */
    public static boolean isTrackGuide(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        // Defaults to true, so the track guide flag reads as on until setTrackGuide stores false.
        return sharedPreference.getBooleanValue(
                SharePreferenceKeyEnum.track_guide, true);
    }



    /**
     * 设置方形图片大小
     *
     * @param imageView imageView
     */
    @TargetApi(11)
    public static void setSquareImageSize(ImageView imageView, Context context) {
        int screenWidth = getScreenWidth(context);
        // Width is 48.6% of the screen, truncated to int: a 1080-pixel screen gives 524 (from
        // 524.88), used for both width and height.
        int width = (int) (screenWidth * 0.486);
        // These params replace any existing ones and suit a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * 保存用户的id号
     *
     * @param context
     * @param id
     */
    public static void saveId(String id, Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);

        sharedPreference.putStringValue(SharePreferenceKeyEnum.id, id);
    }

    /**
     * 获取保存的用户id号
     * @param context
     * @return String
     */
    public static String getId(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        return sharedPreference.getStringValue(SharePreferenceKeyEnum.id, "");
    }

    /**
     * 保存rseat设置
     *
     * @param flag    flag
     * @param context context
     */
    public static void setRseat(boolean flag, Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        sharedPreference.putBooleanValue(SharePreferenceKeyEnum.rseat, flag);
    }

    /**
     * 获取rseat设置
     *
     * @param context context
     * @return boolean
     */
    public static boolean isRseat(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        // rseat defaults to true when never set, unlike the login flags, which default to false.
        return sharedPreference.getBooleanValue(SharePreferenceKeyEnum.rseat, true);
    }

    /**
     * 获取屏幕宽度
     *
     * @param context context
     * @return int
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }



    /**
     * 是否设置快速登录
     *
     * @param context context
     * @return boolean
     */
    public static boolean isQuickLogin(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        // setQuickLogin writes this same qucik_login key.
        return sharedPreference.getBooleanValue(
                MapSharePreference.SharePreferenceKeyEnum.qucik_login, false);
    }

    /**
     * 是否设置登录
     *
     * @param context context
     * @return boolean
     */
    public static boolean isLogin(Context context) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        return sharedPreference.getBooleanValue(
                MapSharePreference.SharePreferenceKeyEnum.is_login, false);
    }

    public static boolean isLoggedIn(Context context) {
        // True when either flag is set: a normal login or a stored quick-login choice counts as
        // logged in.
        return isLogin(context) || isQuickLogin(context);
    }

    /**
     * 是否设置快速登录
     *
     * @param context context
     * @param flag    flag
     */
    public static void setQuickLogin(Context context, boolean flag) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        sharedPreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.qucik_login, flag);
    }

    /**
     * 是否设置登录
     *
     * @param context context
     * @param flag    flag
     */
    public static void setLogin(Context context, boolean flag) {
        sharedPreference = new MapSharePreference(SharePreferenceName.user_setting);
        sharedPreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.is_login, flag);
    }


    /**
     * 判断String是否非空（"null"也视为空）
     *
     * @return boolean
     */
    public static boolean isNotEmpty(String str) {
        // null, "" and the literal text "null" all give false; equals is called on the literals,
        // so a null str raises no exception even though the null check comes last.
        return (!"".equals(str) && !"null".equals(str) && (null != str));
    }


    public static void saveLoginInfo(String account, String password,boolean save) {
        //登录如果不是已经保存的账号则保存账号
        if (!getEmail(MapApplication.getApplication()).equals(
                account)
                || !getPassword(MapApplication.getApplication()).equals(
                password)) {
            saveAccount(account, password, MapApplication.getApplication());
        }
        // save becomes the quick-login flag while is_login is always set true, so isLoggedIn
        // returns true afterwards whatever save was.
        setQuickLogin(MapApplication.getApplication(), save);
        setLogin(MapApplication.getApplication(), true);
    }
}

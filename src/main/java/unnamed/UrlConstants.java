/*
 * Holds relative request paths for the account, SMS code and app update services, along with a
 * base URL taken from AppUrlConfig.
 */
package unnamed;

public class UrlConstants {
    public static String registerPath = "uc/user/doRegister";
    public static String loginPath = "loginApp";
    public static String checkMobilePath = "uc/user/checkMobile";
    public static String validCodePath = "sms/getValidCode";
    public static String checkValidCodePath = "sms/checkValidCode";
    public static String bindMobilePath = "uc/bindMobile";
    public static String validateCodePath = "uc/user/validateCode?t=1463713266896";
    public static String sendResetMailPath = "uc/user/sendResetMail";
    public static String checkValidateCodePath = "uc/user/checkValidateCode";
    public static String checkUsernamePath = "uc/user/checkUsername";
    public static String tokenPath = "uc/user/getToken";
    public static String changePasswordPath = "uc/user/changePassword";
    public static String resetPwdByMobilePath = "uc/user/resetPwdByMobile";
    public static String logoutPath = "logout?isAjax=true";
    public static String checkPasswordPath = "uc/checkpassword";

    public static String updateJsonPath = "ixravik_app_update/update/android.json";

    /**
     * Read once when the class is initialized, so later changes in AppUrlConfig do not show here;
     * none of these fields are final, so code can reassign any of them at run time.
     */
    public static String baseUrl = AppUrlConfig.getUserUrl();

}

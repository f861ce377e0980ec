/*
 * Feedback submission screen. It embeds the ErrorDetailView that ErrorType picks for the given sub
 * id, collects a contact phone number or email, and sends the report to the feedback service. The
 * submit button is enabled only while isCommit sees both a description and a contact that
 * checkMobileEmail accepts; this check re-runs on each contact edit and whenever the panel reports
 * a change. Submitting first asks the service whether a captcha is required. If none is needed,
 * uploadIssue sends the report; otherwise the captcha image is fetched, and the next submit
 * includes the typed code.
 */
package com.ixravik.settings.errorback;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.util.ImageUtil;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.library.util.VerifyUtil;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUrlConfig;
import unnamed.FragmentRegistry;
import unnamed.LocationProvider;
import unnamed.LoadingDialog;
import unnamed.LoginPrefs;

public class ErrorReportCommitDialog extends NodeFragment implements View.OnClickListener, ErrorDetailView.ChangeListener {
    public static final String BUNDLE_KEY_BOOLEAN_TODEFAULT = "bundle_key_boolean_default";
    private ErrorDetailView detailView;
    private NodeFragmentBundle bundle;
    private EditText contact;
    private ImageView contact_clear;
    private EditText content;
    private Activity activity;
    private Button commit;
    /**
     * Sub id supplied by the caller, or -1 when the bundle has none; it selects the panel through
     * ErrorType.getView.
     */
    private int subId;
    /**
     * Set only when checkMobileEmail accepts the contact: "1" for a phone number, "3" for an
     * email. uploadIssue sends it as contact_type.
     */
    private String contactType;
    public static final int SELECT_POINT_REQUEST_CODE = 0X030005;
    private LoadingDialog progressDlg;
    public static final int COMMIT_SUCCESS = 0x02;
    public static final int UPDATE_VAILID_CODE = 0x01;
    private ErrorType errorType;
    private LinearLayout ll_verifica;
    private EditText ed_code;
    private ImageView code_clear;
    /**
     * True once a captcha image is on screen. It switches submit from asking the server whether a
     * code is needed to uploading straight away, and it is cleared after a successful commit.
     */
    private boolean isVail = false;
    private String host = AppUrlConfig.getFeedbackUrl();
    private ImageView imgVaild;
    /**
     * Built from host when the fragment is constructed; uploadIssue appends a query string that
     * starts with '?'.
     */
    private String url = host + "feedback/service/feedbackCreate";
    public static final String NEED_VAILIDATECODE = "feedback/service/needValidateCode";
    public static final String GET_VAILIDATECODE = "feedback/service/getValidateCode";
    /**
     * Written by the captcha image callback and read by handler; while it is null, the update
     * message does nothing.
     */
    public Drawable vailBitmap = null;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment; network callbacks hand view updates to it by message code.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VAILID_CODE:
                    if (vailBitmap == null) {
                        return true;
                    }
                    // Shows the captcha row, swaps in the new image and clears any code typed for
                    // the previous one.
                    ll_verifica.setVisibility(View.VISIBLE);
                    imgVaild.setBackground(vailBitmap);
                    ed_code.setText("");
                    isVail = true;
                    break;
                case COMMIT_SUCCESS:
                    // Resets the form for another report: clears the description, hides the
                    // captcha row and disables submit until the fields are valid again.
                    content.setText("");
                    ll_verifica.setVisibility(View.GONE);
                    isVail = false;
                    commit.setTextColor(Color.GRAY);
                    commit.setEnabled(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.setting_error_report_commit_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        activity = getActivity();
        bundle = getNodeFragmentArguments();
        errorType = (ErrorType) bundle.getObject(ErrorType.KEY_ERROR_TYPE);
        if (bundle.containsKey(ErrorType.KEY_TYPE_SUB_ID)) {
            subId = bundle.getInt(ErrorType.KEY_TYPE_SUB_ID);
        } else {
            subId = -1;
        }

        // The flag is either added or cleared, so the window follows the stored keep-screen-on
        // preference in both cases.
        boolean screenOn = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.screenon, false);
        if (screenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        view.findViewById(R.id.title_btn_back).setOnClickListener(this);
        // subId must be one that errorType.getView maps to a panel, because the result is used
        // directly in the lines below.
        detailView = errorType.getView(getActivity(), subId);
        detailView.setArgs(bundle);
        // With this fragment as listener, every panel edit reaches onChange and so re-runs
        // isCommit.
        detailView.setCallback(this);
        ((FrameLayout) view.findViewById(R.id.error_report_details)).addView(detailView);
        TextView tv = (TextView) view.findViewById(R.id.title_tv);
        if (bundle.getString("error_title") != null) {
            tv.setText(bundle.getString("error_title"));
        } else {
            tv.setText(detailView.getTitle());
        }

        commit = (Button) view.findViewById(R.id.submit);
        commit.setOnClickListener(this);
        contact = (EditText) view.findViewById(R.id.contact);
        contact_clear = (ImageView) view.findViewById(R.id.contact_clear);
        // Looked up inside the panel, so the panel layout must contain a view with id description;
        // for ErrorDetailNormal, this is the same EditText the panel watches.
        content = (EditText) detailView.findViewById(R.id.description);

        contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text. Each edit re-runs isCommit, so
                // contactType and the button state follow the field.
                if (s.length() == 0)
                    contact_clear.setVisibility(View.INVISIBLE);
                else
                    contact_clear.setVisibility(View.VISIBLE);
                isCommit();
            }
        });

        imgVaild = (ImageView) view.findViewById(R.id.verification);
        ll_verifica = (LinearLayout) view.findViewById(R.id.ll_verifica);
        ed_code = (EditText) view.findViewById(R.id.ed_code);
        code_clear = (ImageView) view.findViewById(R.id.code_clear);
        ed_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    code_clear.setVisibility(View.INVISIBLE);
                else
                    code_clear.setVisibility(View.VISIBLE);
            }
        });


        contact_clear.setOnClickListener(this);
        code_clear.setOnClickListener(this);
        imgVaild.setOnClickListener(this);
        // Submit starts disabled; isCommit is what enables it.
        commit.setTextColor(Color.GRAY);
        commit.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_clear:
                contact.setText("");
                break;
            case R.id.code_clear:
                ed_code.setText("");
                break;
            case R.id.title_btn_back:
                LocationProvider.goBack();
                break;
            case R.id.submit:
                // The panel can veto submission before any field checks run.
                if (!detailView.canSubmit())
                    return;
                //判断手机号和邮箱是否是有效的
                if (contact.getText() == null || TextUtils.isEmpty(contact.getText().toString().trim())) {
                    ToastHelper.showLongToast("请输入您的联系方式");
                    return;
                }

                if (!checkMobileEmail()) {
                    ToastHelper.showLongToast("您输入的手机号或者邮箱有误,请检查！");
                }


                //判断填写内容
                if (content.getText() == null || TextUtils.isEmpty(content.getText().toString().trim())) {
                    ToastHelper.showLongToast("请输入您的反馈问题");
                    return;
                }

                // The limit applies to the trimmed text, so leading and trailing spaces do not
                // count toward the 300 characters.
                if (content.getText().toString().trim().length() > 300) {
                    ToastHelper.showLongToast("您输入的内容超出限制");
                    return;
                }

                // With a captcha showing, the report is uploaded with the typed code. Otherwise
                // the server is first asked whether a code is needed, and NeedVailCallback picks
                // the next step.
                if (isVail) {
                    if (TextUtils.isEmpty(ed_code.getText().toString().trim())) {
                        ToastHelper.showLongToast("请输入验证码");
                        return;
                    }

                    // The loading dialog is created on the first submit and reused after that; the
                    // response callbacks dismiss it.
                    if (progressDlg == null) {

                        progressDlg = new LoadingDialog(activity, activity.getResources().getString(R.string.commiting_progress_text));

                    }
                    progressDlg.show();
                    //提交数据
                    uploadIssue();
                } else {
                    if (progressDlg == null) {
                        progressDlg = new LoadingDialog(activity, activity.getResources().getString(R.string.commiting_progress_text));
                    }
                    progressDlg.show();
                    requestNeedVaildateCode();

                }


                break;
            case R.id.verification:
                requestValidateCodeImg();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChange() {
        isCommit();
    }

    private void setCommitable() {
        commit.setEnabled(detailView.isCommitEnabled() && detailView.hasContent());

    }

    /**
     * Downloads the captcha image. A non-null body is decoded into vailBitmap, and
     * UPDATE_VAILID_CODE is posted so the views change on handler's thread; a null body is
     * ignored.
     */
    private void requestValidateCodeImg() {
        HttpCallbackListener call = new HttpCallbackListener() {
            @Override
            public void failure(Exception e) {
                ToastHelper.showLongToast("提交失败,请检查网络！");
            }

            @Override
            public void success(byte[] b) {
                if (b == null) {
                    return;
                }
                Drawable drawable = ImageUtil.byteToDrawable(b);
                vailBitmap = drawable;
                handler.sendEmptyMessage(UPDATE_VAILID_CODE);
            }
        };
        LocationProvider.request(host + GET_VAILIDATECODE, call, null);
    }

    private void requestNeedVaildateCode() {
        String getcode = host + NEED_VAILIDATECODE;
        HashMap<String, String> hashMap = new HashMap<>();
        // source carries the same fixed 17 that uploadIssue sends.
        hashMap.put("source", String.valueOf(17));
        LocationProvider.request(getcode, new NeedVailCallback(), hashMap);
    }

    /**
     * Builds the report as a query string appended to url, with each part ending in '&' except the
     * last. For a guest with a phone contact, it reads
     * '?user_name=…&contact_type=1&contact_content=…&source=17&content=…&version=V…&validateCode=…'.
     * Free-text values are URL-encoded; contact_type and validateCode are added as they are.
     */
    private void uploadIssue() {
        // Stays empty if the package lookup fails, which gives 'version=V'.
        String versionName = "";
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Without a stored email, the user is sent under the fixed guest name and the user_id
        // parameter is left out, so the "0" default for userid is not sent in that case.
        String username = LoginPrefs.isNotEmpty(LoginPrefs.getEmail(getContext())) ? LoginPrefs.getEmail(getContext()) : "游客";
        String userid = LoginPrefs.isNotEmpty(LoginPrefs.getId(getContext())) ? LoginPrefs.getId(getContext()) : "0";
        String vailCode = ed_code.getText().toString().trim();
        String userName = "?user_name=";
        userName = userName + encodeParam(username);
        if (!"游客".equals(username)) {
            userName = userName + "&user_id=" + encodeParam(userid);
        }
        userName = userName + "&";

        String type = "contact_type=";
        // Holds the result of the last checkMobileEmail call, which isCommit runs on every contact
        // edit.
        type = type + contactType;
        type = type + "&";

        String contactInfor = "contact_content=";
        contactInfor = contactInfor + encodeParam(contact.getText().toString().trim());
        contactInfor = contactInfor + "&";

        String time = "source=";
        time = time + 17;
        time = time + "&";


        String describe = "content=";
        // 反馈内容可含 & 等字符，需编码后再拼接到 URL
        String text = content.getText().toString().trim();
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        describe = describe + text;
        describe = describe + "&";

        String version = "version=";
        version = version + "V" + versionName;
        version = version + "&";
        String vi = "validateCode=";
        // When no captcha was requested, the field is empty and the query ends with
        // 'validateCode='.
        vi = vi + vailCode;

        String param = userName + type + contactInfor + time + describe + version + vi;
        FeedbackCalkback call = new FeedbackCalkback();
        LocationProvider.request(url + param, call, null);
    }


    /**
     * Encodes in UTF-8, so a space becomes '+' and '&' becomes '%26'. Every Java runtime must
     * support UTF-8, so the branch that returns the raw value is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 检测手机号或者邮箱
     */
    public boolean checkMobileEmail() {
        String mobileEmail = contact.getText().toString().trim();
        if (TextUtils.isEmpty(mobileEmail)) {
            return false;
        }

        if (VerifyUtil.isMobile(mobileEmail)) {
            contactType = "1";
            return true;
        } else if (isEmail(mobileEmail)) {
            contactType = "3";
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        }
        return VerifyUtil.isEmail(email);
    }


    /**
     * Trimming makes whitespace-only text count as empty.
     */
    public boolean checkContent() {
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        return true;
    }

    /**
     * 反馈有没有填写字段是否正确
     */
    public void isCommit() {
        boolean contentFlag = checkContent();
        boolean mobileEmail = checkMobileEmail();
        if (contentFlag && mobileEmail) {
            commit.setTextColor(Color.WHITE);
            commit.setEnabled(true);
        } else {
            commit.setTextColor(Color.GRAY);
            commit.setEnabled(false);
        }
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        // Removes this fragment from the registry returned by MapApplication.getConfig, when one
        // exists.
        FragmentRegistry nodeFragmentRegistry = MapApplication.getConfig();
        if (nodeFragmentRegistry != null) {
            nodeFragmentRegistry.unregister(this);
        }
    }

    /**
     * Handles the upload response. A status of "0" shows success and posts COMMIT_SUCCESS, so the
     * form resets on handler's thread. Any other status shows the error text, preferring the
     * validateCode message when error is itself JSON with that key.
     */
    class FeedbackCalkback implements HttpCallbackListener {
        private String status = "";
        private String message = "";
        private String error = "";

        @Override
        public void failure(Exception e) {
            progressDlg.dismiss();
            ToastHelper.showLongToast("提交失败");
        }

        @Override
        public void success(byte[] b) {
            String json = new String(b);
            String content;
            // Dismissed before parsing, so the dialog closes whatever the body holds.
            progressDlg.dismiss();
            try {
                JSONObject obj = new JSONObject(json);
                status = obj.optString("status");
                message = obj.optString("message");
                error = obj.optString("error");
            } catch (JSONException e) {
                // If the body is not JSON, the fields stay empty. status is then not "0" and error
                // is empty, so the generic failure toast is shown.
                e.printStackTrace();
            }
            commitSucess = true;
            if (status.equals("0")) {
                ToastHelper.showLongToast("提交成功");
                handler.sendEmptyMessage(COMMIT_SUCCESS);
            } else {
                if ("".equals(error)) {
                    error = "提交失败";
                    ToastHelper.showLongToast(error);
                    return;
                }
                try {
                    // For example, an error of {"validateCode":"wrong code"} shows "wrong code"; a
                    // plain-text error fails to parse and is shown as it is.
                    JSONObject obj = new JSONObject(error);
                    content = obj.getString("validateCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    content = null;
                }
                if (content != null) {
                    ToastHelper.showLongToast(content);
                } else {
                    ToastHelper.showLongToast(error);
                }
            }
        }
    }

    boolean commitSucess = false;

    /**
     * Handles the needs-captcha query. Status "0" with message "false" means no code is required,
     * so the report is uploaded at once and the loading dialog stays open until FeedbackCalkback
     * dismisses it. Any other reply, including a body that is not JSON, fetches a captcha image
     * and closes the dialog so the user can enter the code and submit again.
     */
    public class NeedVailCallback implements HttpCallbackListener {
        private String status = "";
        private String message = "";

        @Override
        public void failure(Exception e) {
            e.printStackTrace();
            ToastHelper.showLongToast("提交失败,请检查网络！");
            if (progressDlg != null)
                progressDlg.dismiss();
        }

        @Override
        public void success(byte[] b) {
            String json = new String(b);
            try {
                JSONObject obj = new JSONObject(json);
                status = obj.optString("status");
                message = obj.optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (status.equals("0") && message.equals("false")) {
                uploadIssue();
            } else {
                requestValidateCodeImg();
                if (progressDlg != null)
                    progressDlg.dismiss();
            }
        }
    }

}

package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户服务器（nordafen_user_url）的应答：
 * <pre>
 * {"status":0, "code":"0", "message":"...", "id":"...", "email":"...", "mobile":"..."}
 * </pre>
 * status 为 0 表示请求已被处理，否则为 1；code 为 "0" 表示成功（checkMobile、checkUsername 为"该号码未注册"），
 * 否则是错误码（如 "E0009" 邮箱不存在、"E0013" 密码不正确）；message 为提示文字（getToken 时为令牌）。
 * 登录应答另带用户的 id、email 和 mobile（未绑定手机时为 ""）。
 */
public class ResponseParser {

	private int status;
	private String code;
	private String message;
	private String id;
	private String email;
	private String mobile;

	/**
	 * @param body    应答内容
	 * @param isLogin 是否为登录应答（带用户信息）
	 * @return 解析结果，内容不是 JSON 时为 null
	 */
	public ResponseParser parse(byte[] body, boolean isLogin) {
		try {
			JSONObject json = new JSONObject(new String(body, "UTF-8"));
			status = json.optInt("status", 1);
			code = json.optString("code", "");
			message = json.optString("message", "");
			id = json.optString("id", "");
			if (isLogin) {
				email = json.optString("email", "");
				mobile = json.optString("mobile", "");
			}
			return this;
		} catch (JSONException e) {
			return null;
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * 登录复核（uc/checkpassword）的结果：0 为密码正确
	 */
	public int getResultCode() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getErrorCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}
}

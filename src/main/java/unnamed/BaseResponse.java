package unnamed;

import org.json.JSONObject;

/**
 * 服务数据的基类：把返回的字节解析成 JSON，解析成功且结果有效时 valid 为 true
 */
public abstract class BaseResponse {
	public boolean valid = false;

	/**
	 * 字节按 UTF-8 解析成 JSON 对象，不是 JSON 时返回 null
	 */
	protected JSONObject parseJson(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 第 index 项的显示文字
	 */
	public abstract String getText(int index);
}

/*
 * Holds app update details parsed from a UTF-8 JSON payload's "memo" object.
 */
package unnamed;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
	public String info;
	public String code;
	public String title;
	public String url;
	public boolean forceUpdate;
	public String appName;
	public boolean hasMemo;
	
	public VersionInfo() {
		super();
	}
	
	public void parseMemo(byte[] memo) throws UnsupportedEncodingException, JSONException{
		// A null payload leaves every field unchanged, and hasMemo stays false.
		if(memo==null){
			return;
		}
		String json = new String(memo,"UTF-8");
		Log.e("版本更新", json);
		// getJSONObject throws JSONException when "memo" is absent, so the exception reaches the
		// caller.
		JSONObject jobj =  new JSONObject(json).getJSONObject("memo");
		if(jobj!=null){
			this.hasMemo = true;
			this.info = jobj.optString("info");
			this.title = jobj.optString("title");
			this.url = jobj.optString("url");
			this.code = jobj.optString("code");
			// Only a force value of exactly 1 sets forceUpdate; a missing key reads as 0, which
			// gives false.
			this.forceUpdate = jobj.optInt("force")==1;
			this.appName = jobj.optString("app_name");
		}
	}
}

package unnamed;

import com.nordafen.library.okhttp.OkHttpManager;

import java.io.IOException;

/**
 * Map helpers.
 */
public class MapUtil {

	/**
	 * Fetches a URL on the calling thread.
	 *
	 * @throws IOException when the request fails or the answer is not 200
	 */
	public static byte[] fetchBytes(String url) throws IOException {
		return OkHttpManager.getSync(url);
	}
}

package unnamed;

import android.content.Context;

import com.nordafen.plugin.IMPluginManager;
import com.nordafen.plugin.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * App settings read once from the shipped file assets/config.properties.
 */
public class ConfigManager {

	private static final String CONFIG_FILE = "config.properties";

	private static ConfigManager instance;

	private final Properties values = new Properties();

	private ConfigManager(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_FILE);
			values.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
		} finally {
			IOUtil.closeQuietly(in);
		}
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager(IMPluginManager.getApplication());
		}
		return instance;
	}

	/**
	 * @return the value of the key, or null when the file has no such key
	 */
	public String getValue(String key) {
		return values.getProperty(key);
	}
}

/*
 * Extracts a build number from the installed app's version name, returning "0" when none can be
 * found.
 */
package unnamed;

import com.nordafen.library.util.AppUtil;
import com.ixravik.map.MapApplication;

public class AppVersion {

    public static String getBuildNumber(){
        String buildName = "";
        String versionName = AppUtil.getAppVersionName(MapApplication.getApplication());
        if(versionName == null){
            return "0";
        }
        if(versionName.contains(" ")){
            versionName = versionName.substring(0, versionName.lastIndexOf(" "));
        }
        String[] strs = versionName.split("[.]");
        if(strs.length < 4){
            return "0";
        }
        buildName = strs[3];
        return buildName;
    }
}

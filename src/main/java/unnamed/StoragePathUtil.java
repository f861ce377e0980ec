/*
 * Works out where offline map data and the map base folder live on the device, remembers the
 * chosen paths in the base_path preference store, and lists mounted storage volumes. Volume
 * discovery calls StorageManager's getVolumeList and getVolumeState and each volume's getPath and
 * isRemovable by reflection, falling back to Environment's primary external storage on older SDKs
 * or when that throws. getOfflineDataPath and resolveMapBasePath trust a stored path while it is
 * still a directory, otherwise derive a new one and store it. createNomedia is called on stored or
 * newly found paths to place a .nomedia file in their Qualelin subfolder.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.nordafen.library.util.AppUtil;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.SdCardInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class StoragePathUtil {

    /**
     * Returns the "Qualelin" directory on primary external storage, creating it when absent, or null
     * when that storage is not mounted. The path is returned whatever mkdir returns.
     */
    public static String getQualelinDirectory() {
        String boostFileDir = null;
        File file = null;

        // file is assigned only inside this branch, which is what the null check below relies on.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            file = new File(sdcardDir, "Qualelin");

            if (!file.exists()) {
                file.mkdir();
            }
        }
        if (file == null) {
            return null;
        } else {
            boostFileDir = file.toString();
        }
        return boostFileDir;
    }

    /**
     * Returns "" when nothing was stored; unlike getOfflineDataPath, the value is not checked
     * against the file system.
     */
    public static String getOfflineDataStorage(Context context) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.base_path);
        String storagePath = sharePreference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.offline_data_storage, "");
        return storagePath;
    }

    public static void setOfflineDataStorage(Context context, String storagePath) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.base_path);
        sharePreference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.offline_data_storage, storagePath);
    }

    /**
     * Kept under a separate key from the chosen offline path; getSdCardPath and getSdCardInfos
     * also write it as a side effect while scanning volumes.
     */
    public static void setOfflineDataStorageSdcard(Context context, String sdkCardPath) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.base_path);
        sharePreference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.offline_data_storage_sdcard, sdkCardPath);
    }

    public static String getOfflineDataPath(Context context) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.base_path);
        String path = sharePreference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.offline_data_storage, "");
        String dataPath = null;

        // A stored path is kept as long as it is still a directory, even if read-only; only a
        // writable one gets the .nomedia file.
        if (!TextUtils.isEmpty(path)) {

            File dir = new File(path);
            if (dir.isDirectory()) {
                if (dir.canWrite())
                    createNomedia(path);
                return path;
            }
        }

        // Reached when nothing is stored or the stored folder is gone; getSdCardPath may itself
        // update the sdcard key.
        dataPath = StoragePathUtil.getSdCardPath(context);

        if (TextUtils.isEmpty(dataPath)) {
            return null;
        }
        File dir = new File(dataPath);
        if (dir.isDirectory()) {
            if (dir.canWrite())
                createNomedia(dataPath);
            // Storing the found path lets the next call take the branch above without scanning
            // volumes again.
            sharePreference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.offline_data_storage, dataPath);
            return dataPath;
        } else {
            // Also the result when getSdCardPath gives a path that is not a directory; nothing is
            // stored then.
            return null;
        }
    }

    public static boolean isWritableDir(String dataPath) {
        boolean ret = false;

        // null and paths of two characters or fewer are rejected without touching the file system:
        // "/a" gives false.
        if (dataPath != null && dataPath.length() > 2) {
            File dir = new File(dataPath);
            if (dir.isDirectory() && dir.canWrite()) {
                ret = true;
            }
        }
        return ret;
    }

    // 返回范例"/mnt/sdcard";
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getSdCardPath(Context mContext) {
        // Volumes are found through StorageManager methods called by reflection; any exception in
        // that block is swallowed and the method falls back to primary external storage at the
        // end.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 12) {
            try {
                StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
                Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
                Method getPathMethod;
                Method isRemovableMethod;
                // Each volume object is asked for its path and removability by reflection, and the
                // manager for that path's state string.
                Object[] volumes = (Object[]) getVolumeList.invoke(sm);
                int count = volumes.length;

                String internalCardPath = "";
                String internalCardState = "";

                String externalCardPath = "";
                String externalCardState = "";

                for (int i = 0; i < count; i++) {
                    Object volume = volumes[i];
                    getPathMethod = volume.getClass().getMethod("getPath");

                    isRemovableMethod = volume.getClass().getMethod("isRemovable");

                    String path = (String) (getPathMethod.invoke(volume));
                    String state = (String) getVolumeState.invoke(sm,
                            getPathMethod.invoke(volume));
                    // A null result would fail on unboxing at the isRemovable test, which the
                    // outer catch turns into the primary-storage fallback.
                    Boolean isRemovable = (Boolean) (isRemovableMethod
                            .invoke(volume));

                    // Reduces to: keep the volume if its path is empty or does not contain
                    // "private" in any letter case; "/storage/Private0" is skipped.
                    if (TextUtils.isEmpty(path)
                            || (!TextUtils.isEmpty(path) && (!path
                                    .toLowerCase().contains("private")))) {
                        // For a mounted removable card the raw volume path goes to the sdcard key;
                        // above API 18 the path is then replaced by the second entry of
                        // getExternalFilesDirs, the app's own folder, taken to lie on this card.
                        if (isRemovable) { // 拔出来的卡
                            if (path != null && state != null
                                    && state.equals("mounted")) {

                                setOfflineDataStorageSdcard(mContext, path);

                                if (sdkVersion > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    try {
                                        File[] fileDirs = mContext.getExternalFilesDirs(null);
                                        if (fileDirs != null && fileDirs.length > 1) {
                                            try {
                                                File fileDir = fileDirs[1];
                                                if (fileDir != null) {
                                                    path = fileDir.getAbsolutePath();
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                            }
                            // Recorded whether mounted or not, so with several removable volumes
                            // the last one scanned wins.
                            externalCardPath = path;
                            externalCardState = state;
                        } else { // 内置卡
                            // The first mounted non-removable volume is returned at once, so
                            // internal storage wins over any removable card regardless of the
                            // order volumes are listed in.
                            if (!TextUtils.isEmpty(path) && state != null
                                    && state.equals("mounted")) {
                                return path;
                            }
                            // Only an unmounted internal volume reaches here; a later one replaces
                            // it.
                            internalCardPath = path;
                            internalCardState = state;
                        }
                    }
                }

                if (!TextUtils.isEmpty(internalCardPath)
                        && internalCardState != null
                        && internalCardState.equals("mounted")) {
                    return internalCardPath;
                } else if (!TextUtils.isEmpty(externalCardPath)
                        && externalCardState != null
                        && externalCardState.equals("mounted")) {
                    setOfflineDataStorageSdcard(mContext, externalCardPath);
                    return externalCardPath;
                }
                // A finished scan with no mounted volume gives null without trying the
                // primary-storage fallback, which runs only below SDK 12 or after an exception.
                return null;
            } catch (Exception e) {
            }
        }
        // 回退到主外部存储
        String mountState = Environment.getExternalStorageState();
        // Fallback: the primary external storage root when mounted, else null.
        if ((Environment.MEDIA_MOUNTED).equals(mountState)) {
            File f = Environment.getExternalStorageDirectory();
            return f.toString();
        } else {
            return null;
        }
    }

    /**
     * Raw stored value with "" as default; resolveMapBasePath is the variant that checks and
     * replaces it.
     */
    public static String getMapBasePath(Context context) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.base_path);
        String path = sharePreference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.map_base_path, "");

        return path;
    }

    /**
     * Order of choice: the stored path if it is a writable directory; the app cache directory if
     * the stored path is a read-only directory; else AppUtil's external storage path, which is
     * then stored; else the cache directory. A stored path whose folder was deleted skips straight
     * to the AppUtil step.
     */
    public static String resolveMapBasePath(Context context) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.base_path);
        String path = sharePreference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.map_base_path, "");
        if (path != null && path.length() > 2) {
            File dir = new File(path);
            if (dir.isDirectory()) {
                if (dir.canWrite()) {
                    createNomedia(path);
                    return path;
                } else {
                    // The cache directory is used without being stored, so the next call tests the
                    // stored path again.
                    String newPath = context.getCacheDir().toString();
                    if (newPath != null && newPath.length() > 2) {
                        dir = new File(newPath);
                        if (dir.isDirectory()) {
                            return newPath;
                        }
                    }
                }
            }
        }

        // Reached when nothing usable is stored or the cache check above fails; this path gets
        // .nomedia without a writability check.
        String new_path = AppUtil.getExternalStroragePath(context);
        if (new_path != null && new_path.length() > 2) {
            File dir = new File(new_path);
            if (dir.isDirectory()) {
                sharePreference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.map_base_path, new_path);
                createNomedia(new_path);
                return new_path;
            }
        }

        // Last resort; the method returns this string even when it fails the directory test.
        String newPath = context.getCacheDir().toString();
        if (newPath != null && newPath.length() > 2) {
            File dir = new File(newPath);
            if (dir.isDirectory()) {
                return newPath;
            }
        }
        //最不济也给直了
        return newPath;
    }

    // 列出已挂载的存储卡，区分内置卡与外置卡
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static ArrayList<SdCardInfo> getSdCardInfos(Context mContext) {
        // Entries follow the order getVolumeList returns; an exception partway through is
        // swallowed and the entries gathered so far are returned.
        ArrayList<SdCardInfo> sdCardInfos = new ArrayList<SdCardInfo>();
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 12) {
            try {
                StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
                Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
                Method getPathMethod;
                Object[] volumes = (Object[]) getVolumeList.invoke(sm);
                int count = volumes.length;
                for (int i = 0; i < count; i++) {
                    Object volume = volumes[i];
                    getPathMethod = volume.getClass().getMethod("getPath");

                    String path = (String) (getPathMethod.invoke(volume));
                    String state = (String) getVolumeState.invoke(sm,
                            getPathMethod.invoke(volume));
                    Method isRemovableMethod = volume.getClass().getMethod("isRemovable");
                    boolean isRemovable = (Boolean) (isRemovableMethod.invoke(volume));

                    // Only mounted volumes with a path are listed; unmounted ones are left out.
                    if (path != null && state != null
                            && state.equals("mounted")) {
                        // Above API 18 with more than one volume, a removable card is listed under
                        // getExternalFilesDirs()[1] when that entry exists, else under its raw
                        // path; if getExternalFilesDirs returns null nothing is listed for it, but
                        // the raw path is still written to the sdcard key.
                        if (sdkVersion > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && volumes.length > 1 && isRemovable) {
                            File[] fileDirs = mContext.getExternalFilesDirs(null);
                            if (fileDirs != null) {
                                String externalPath = path;
                                if (fileDirs.length > 1 && fileDirs[1] != null) {
                                    externalPath = fileDirs[1].getAbsolutePath();
                                }
                                sdCardInfos.add(new SdCardInfo(SdCardInfo.SDCardType.EXTERNALCARD, externalPath));
                            }
                            setOfflineDataStorageSdcard(mContext, path);
                        } else if (isRemovable) {
                            sdCardInfos.add(new SdCardInfo(SdCardInfo.SDCardType.EXTERNALCARD, path));
                            setOfflineDataStorageSdcard(mContext, path);
                        } else {
                            sdCardInfos.add(new SdCardInfo(SdCardInfo.SDCardType.INNERCARD, path));
                        }
                    }
                }
            } catch (Exception e) {

            }
        } else {
            // Below SDK 12 only the primary external storage is listed, as an inner card, and only
            // when mounted.
            String mountState = Environment.getExternalStorageState();
            if ((Environment.MEDIA_MOUNTED).equals(mountState)) {
                File f = Environment.getExternalStorageDirectory();
                sdCardInfos.add(new SdCardInfo(SdCardInfo.SDCardType.INNERCARD, f.toString()));
            }
        }
        return sdCardInfos;
    }


    /**
     * Creates <path>/Qualelin/.nomedia so the media scanner skips the folder. The Qualelin directory
     * must already exist; otherwise createNewFile throws and the error is only printed. The file's
     * timestamp is reset to 0 on each call.
     */
    public static void createNomedia(String path) {
        try {
            // The suffix is appended to path as text, so a trailing slash in path gives a double
            // slash, which File normalizes.
            File nomediaFile = new File(path + "/Qualelin/.nomedia");
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }
            if (nomediaFile.lastModified() > 0) {
                nomediaFile.setLastModified(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

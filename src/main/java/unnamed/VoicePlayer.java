/*
 * Speaks navigation prompts through an on-device speech synthesizer. One shared player comes from
 * getInstance. checkPermissionAndInit then copies the model files from the app assets into
 * external storage and initialises the synthesizer with those paths. Navigation callbacks for
 * arrival, waypoints, guidance text, leaving the route and the end of simulated navigation each
 * pass a sentence to speak, which stays silent when the SoundMode preference is false. Speech
 * start and finish callbacks flip a flag that isSpeaking reports, and release tears down the
 * synthesizer and the shared instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.ixravik.map.util.MapSharePreference;
import com.qualelin.api.navi.QualelinNaviListener;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviLocation;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;
import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoicePlayer implements SpeechSynthesizerListener, QualelinNaviListener {
    /**
     * Starts true so isSpeaking reports false before anything is spoken; only onSpeechStart and
     * onSpeechFinish change it.
     */
    boolean speechFinished = true;
    public static VoicePlayer instance;
    private Context context;

    private VoicePlayer(Context context) {
        this.context = context;
    }

    /**
     * The context is kept only from the first call; later calls return the same player and ignore
     * their argument until release clears instance.
     */
    public static synchronized VoicePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new VoicePlayer(context);
        }
        return instance;
    }

    private SpeechSynthesizer synthesizer;
    private String ttsDirectory;
    /**
     * These credentials are handed to the synthesizer in initSynthesizer; SPEAKER and SPEED are
     * passed as string parameters there.
     */
    private static final String APPID = "YOUR_APP_ID";
    private static final String APIKEY = "YOUR_API_KEY";
    private static final String SECRETKEY = "YOUR_SECRET_KEY";
    private static final String SPEAKER = "0";
    private static final String SPEED = "7";

    public void checkPermissionAndInit() {
        // Before API 23, storage permission is granted at install, so files are copied directly.
        // On 23 and later a missing permission is requested with request code 1 and the copy is
        // skipped in this call, and context must be an Activity for the cast.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                copyAssetFiles();
            }
        } else {
            copyAssetFiles();
        }

        // Runs whether or not the copy happened; the model paths it sets depend on ttsDirectory,
        // which only copyAssetFiles assigns.
        initSynthesizer();
    }

    private void copyAssetFiles() {
        // The directory is fixed once per player, and later calls reuse it.
        if (ttsDirectory == null) {
            ttsDirectory = Environment.getExternalStorageDirectory().toString() + "/baiduTTS";
        }
        ensureDirectory(ttsDirectory);
        // Each call passes false, so files already on storage are kept and only missing ones are
        // copied.
        copyAsset(false, "bd_etts_speech_female.dat", ttsDirectory + "/bd_etts_speech_female.dat");
        copyAsset(false, "bd_etts_speech_male.dat", ttsDirectory + "/bd_etts_speech_male.dat");
        copyAsset(false, "bd_etts_text.dat", ttsDirectory + "/bd_etts_text.dat");

    }

    /**
     * Until this runs, synthesizer is null and speak and stopSpeaking do nothing. Registering this
     * object as listener routes the start, finish and error events to the callbacks below.
     */
    private void initSynthesizer() {
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(this);
        // 文本模型文件路径
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                ttsDirectory + "/bd_etts_text.dat");
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                ttsDirectory + "/bd_etts_speech_female.dat");
        synthesizer.setAppId(APPID);
        synthesizer.setApiKey(APIKEY, SECRETKEY);
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, SPEAKER);
        // 设置合成的语速
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, SPEED);
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
                SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE);
        synthesizer.initTts(TtsMode.MIX);
    }


    public void speak(String content) {
        // The preference is read on every call, so a SoundMode change takes effect on the next
        // prompt; when nothing is stored it defaults to true.
        boolean sound = NaviUtils.readBooleanPreference(
                MapSharePreference.SharePreferenceKeyEnum.SoundMode, true);
        if (synthesizer != null && sound) {
            synthesizer.speak(content);
        }
    }

    public void stopSpeaking() {
        if (synthesizer != null) {
            synthesizer.stop();
        }
    }

    private void ensureDirectory(String dirPath) {
        File pFile = new File(dirPath);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
    }

    private void copyAsset(boolean isCover, String source, String dest) {
        File file = new File(dest);
        boolean exists = file.exists();
        // Copies when overwriting is requested or when dest does not exist yet.
        if (isCover || (!isCover && !exists)) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getResources().getAssets().open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop; every non-negative count
                // is written as is, in chunks of at most 1024 bytes.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void hideCross() {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeIds) {

    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {

    }

    @Override
    public void onCalculateRouteSuccess() {

    }

    @Override
    public void onDirectionNaviInfo(NaviDirectionInfo directionInfo) {

    }

    @Override
    public void onEndEmulatorNavi() {
        speak("模拟导航结束");
    }

    @Override
    public void onGetLinkDetailInfo(String[] linkInfos, int linkCount) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(QualelinNaviLocation location) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam(int reason) {

    }

    @Override
    public void onStartNavi(int naviType) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void showCross(QualelinNaviCross cross) {

    }

    @Override
    public void showLaneInfo(QualelinLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {
        speechFinished = false;
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        speechFinished = true;
    }


    @Override
    public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] facilityInfos) {

    }

    @Override
    public void updateServiceFacility(QualelinServiceFacilityInfo[] facilityInfos) {

    }

    @Override
    public void onArriveDestination() {
        speak("到达目的地");
    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
        // wayPointIndex is spoken as received, with no offset applied.
        speak("到达第" + wayPointIndex + "个途径点");
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        // The appended full stop ends each guidance sentence before it reaches the synthesizer.
        speak(text + "。");
    }

    @Override
    public void onReCalculateRouteForYaw() {
        speak("您已偏航");
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // Errors are only logged with their code and description, and speechFinished is left
        // unchanged.
        Log.e("baiduTTS", "错误：" + error.code + "," + error.description);

    }


    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public boolean isSpeaking() {
        // Reflects only the synthesizer start and finish callbacks, not whether a speak call was
        // skipped.
        return !speechFinished;
    }

    /**
     * Call only after initialisation; synthesizer is used here without a null check. The next
     * getInstance makes a new player with its own context, so a destroyed activity is not kept.
     */
    public void release() {
        stopSpeaking();
        // stopSpeaking runs first so playback ends before the synthesizer is released.
        synthesizer.release();
        instance = null;
    }
}

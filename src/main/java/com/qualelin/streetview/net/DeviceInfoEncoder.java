/*
 * Packs a fixed sequence of device, app and build fields into one length-prefixed byte record,
 * then URL-encodes it, gzips it, RSA-encrypts its head and Base64-encodes the result into a single
 * string. writeString and writeChunk define the record format that buildInfoString fills field by
 * field. The class also makes a timestamp string with a fixed digit and a hash of the app package
 * joined to a given string. All members are static and keep no state between calls.
 */
package com.qualelin.streetview.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.qualelin.streetview.storage.CrashReporter;
import com.qualelin.streetview.storage.HashUtil;
import com.qualelin.streetview.util.codec.GzipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;

/**
 * 对设备信息进行编码。
 *
 */
public class DeviceInfoEncoder {
    /**
     * Maximum number of leading compressed bytes given to the RSA encryption in one call; anything
     * past this count is appended after the ciphertext without encryption.
     */
    public static final int BYTES_FOR_RSA_CRYPT = 117;

    /**
     * 获取时间戳。<br>
     * <br>
     * 将系统毫秒时间戳的倒数第二位替换为 1。<br>
     * <br>
     *
     * @return 时间戳
     */
    public static String generateTimestamp() {
        String time = null;
        try {
            time = String.valueOf(System.currentTimeMillis());
            int i = time.length();
            // Replaces the second-to-last digit with '1' and keeps the last digit, e.g. "123456"
            // becomes "123416". Any Throwable is swallowed, and whatever time holds at that point
            // is returned.
            time = time.substring(0, i - 2) + "1" + time.substring(i - 1);
        } catch (Throwable ign) {
        }
        return time;
    }

    /**
     * 对设备与应用信息进行编码。<br>
     * <br>
     * 1、各字段以一个字节的长度标志加内容写入 ByteArrayOutputStream，空字段仅写入长度标志 0<br>
     * <br>
     * 2、URL 编码后压缩<br>
     * <br>
     * 3、使用 RSA 公钥加密，数据超过 117 bytes 时只加密前 117 bytes，其余部分原样接在密文之后<br>
     * <br>
     * 4、结果以 Base64 编码输出<br>
     * <br>
     * isPrivacy 为 true 时不写入 WiFi MAC、蓝牙 MAC 与用户标识信息。<br>
     * <br>
     *
     * @param context   上下文
     * @param config 配置
     * @return base64 String of encrypted data, 出错时为 null
     */
    public static String buildInfoString(Context context, ClientConfig config, Map<String, String> headerMap,
                                         boolean isPrivacy) {
        try {
            // Fields carry no names, only their position in this stream, so adding, removing or
            // reordering a write shifts every later field.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            writeString(bos, DeviceInfo.getImei(context));
            writeString(bos, DeviceInfo.getImsi(context));
            String mac = DeviceInfo.getMacAddress(context);
            // A null MAC becomes "", so it is written as a single zero length byte.
            writeString(bos, mac == null ? "" : mac);
            writeString(bos, AppInfo2.getAppKey(context));
            writeString(bos, Build.MODEL);
            writeString(bos, Build.MANUFACTURER);
            writeString(bos, Build.DEVICE);
            writeString(bos, AppInfo2.getAppName(context));
            writeString(bos, AppInfo2.getAppVersion(context));
            writeString(bos, String.valueOf(Build.VERSION.SDK_INT));
            writeString(bos, DeviceInfo.getNetworkType(context));
            writeString(bos, DeviceInfo.getNetworkOperator(context));
            writeString(bos, "" + DeviceInfo.getScreenWidth(context));
            writeString(bos, "" + DeviceInfo.getScreenHeight(context));
            writeString(bos, DeviceInfo.getLocale(context));
            writeString(bos, DeviceInfo.getTimeZone(context));
            writeString(bos, isPrivacy ? "" : DeviceInfo.getWifiMac(context));
            writeString(bos, isPrivacy ? "" : DeviceInfo.getBluetoothMac(context));
            // In privacy mode two empty fields are still written, so the subscriber slots keep
            // their positions in the record.
            if (isPrivacy) {
                writeString(bos, "");
                writeString(bos, "");
            } else {
                String[] params = DeviceInfo.getSubscriberInfo(context);
                writeString(bos, params[0]);
                writeString(bos, params[1]);
            }
            writeString(bos, DeviceInfo.getCountry(context));
            writeString(bos, DeviceInfo.getLanguage(context));
            writeString(bos, Build.ID);
            writeString(bos, Build.SERIAL);
            writeString(bos, DeviceInfo.getBootId());
            writeString(bos, Build.FINGERPRINT);
            byte[] plain = bos.toByteArray();
            // Decoding as ISO-8859-1 maps each byte to exactly one char, so the URL encoding
            // escapes each raw byte (length flags included) before gzip compression.
            byte[] zip = GzipUtil.compress(URLEncoder.encode(new String(plain, "ISO-8859-1"), "ISO-8859-1").getBytes());
            PublicKey publicKey = RsaUtil.getPublicKey();

            byte[] cipher;
            // Example: a 300-byte zip encrypts bytes 0..116, which gives a 411-byte cipher array
            // (300 + 128 - 117): 128 bytes of RSA output followed by zip bytes 117..299 unchanged.
            if (zip.length > BYTES_FOR_RSA_CRYPT) {
                byte[] left = new byte[BYTES_FOR_RSA_CRYPT];
                System.arraycopy(zip, 0, left, 0, left.length);
                byte[] crypt = RsaUtil.encrypt(left, (RSAPublicKey) publicKey);
                cipher = new byte[zip.length + 128 - left.length];
                System.arraycopy(crypt, 0, cipher, 0, 128);
                System.arraycopy(zip, left.length, cipher, 128, zip.length - left.length);
            } else {
                // Input of at most 117 bytes is encrypted whole, with no plain tail.
                cipher = RsaUtil.encrypt(zip, (RSAPublicKey) publicKey);
            }

            return Base64.encodeToString(cipher, Base64.NO_WRAP);
        } catch (Throwable e) {
            // Any failure in collecting, compressing or encrypting is reported here, and the
            // method returns null instead of throwing.
            CrashReporter.report(e, "CInfo", "InitXInfo");
        }

        return null;
    }

    public static String hashWithKey(Context context, String plain, String key) {
        try {
            // Hashes the app package name joined to plain with ':'; returns null if either step
            // throws.
            return HashUtil.hash(AppInfo2.getAppPackage(context) + ":" + plain);
        } catch (Throwable e) {
            return null;
        }
    }

    /*
     * 先写入一个字节的长度标志；标志在 1 - 254 之间时写入全部内容，
     * 标志为 0xFF 时只写入内容的前 255 个字节，标志为 0 时不写内容。
     */
    private static void writeChunk(ByteArrayOutputStream stream, byte position, byte[] content) {
        try {
            stream.write(new byte[] {position});

            // Masking with 0xFF reads the signed byte as 0..255, so a flag of (byte) 255, which is
            // -1 as a signed byte, is handled as 0xFF.
            int c = (int)position & 0xFF;
            if (c > 0 && c < 0xFF) {
                stream.write(content);
            } else if (c == 0xFF) {
                // A 0xFF flag writes exactly the first 255 bytes, which cuts off longer content.
                stream.write(content, 0, 0xFF);
            }
        } catch (IOException e) {
        }

        // An IOException from the stream is ignored, so the record can come out short and nobody
        // is told.
        return;
    }

    private static void writeString(ByteArrayOutputStream stream, String content) {
        // Null and "" both become a lone 0 byte, so a reader cannot tell them apart.
        if (TextUtils.isEmpty(content)) {
            writeChunk(stream, (byte) 0, new byte[]{});
            return;
        }

        // Lengths over 255 are capped, e.g. a 300-byte string gets flag 255 and only its first 255
        // bytes are written.
        byte position = (byte) (content.getBytes().length > 255 ? 255 : content.getBytes().length);

        try {
            writeChunk(stream, position, content.getBytes("UTF-8"));
            return;
        } catch (UnsupportedEncodingException ign) {
        }

        // Used only if the UTF-8 encoding is unavailable; the content is then written in the
        // platform default charset.
        writeChunk(stream, position, content.getBytes());

    }

}

/*
 * Builds the request that uploads a gzip-compressed log. It is sent as a POST whose body is a
 * multipart form: text fields carry the package name, a millisecond timestamp, a signature over
 * both, the encrypted user agent, version numbers and fixed codec and type tags, and the log bytes
 * follow as a file part. Send and response callbacks go to the listener held by BaseRequest.
 */
package com.albetor.sdk.report;

import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.setup.AppConfig;
import com.albetor.sdk.setup.ClientInfo2;
import com.albetor.sdk.utils.CrashHandler;
import com.albetor.sdk.utils.DigestUtils;
import com.albetor.sdk.utils.Encryptor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 将本地日志上报给服务器。
 *
 */
public class LogUploader extends BaseRequest {
    private static final String TAG = LogUploader.class.getSimpleName();

    /**
     * Returned by getName; the constructor keeps the byte array exactly as passed.
     */
    private final String name;
    private final byte[] body;

    public LogUploader(String logName, byte[] gzipBody) {
        super(TAG);
        this.body = gzipBody;
        this.name = logName;
    }

    @Override
    protected final String getMethod() {
        return "POST";
    }
    
    @Override
    protected final HttpEntity buildEntity() {
        // Any failure, including a missing ProxyContext, gives null instead of an entity, and
        // thrown errors are recorded by CrashHandler.
        try {
            ProxyContext ctx = ProxyContext.getInstance(); 
            if (ctx == null) {
                return null;
            }
            AppConfig app = ctx.getAppConfig();
            ClientInfo2 client = ctx.getClientInfo();
            final String pkg = app.getPackageName();
            final String timestamp = String.valueOf(new Date().getTime());
            // The signature is the MD5 hex of the timestamp, the fixed secret and the package name
            // joined in that order; the timestamp and package name are also sent as fields.
            final String auth_key = DigestUtils.md5Hex((timestamp + "YOUR_API_SECRET" + pkg).getBytes());
            final String token = Encryptor.encrypt(client.getUserAgent(), 
                    "YOUR_AES_KEY");
            // HashMap keeps no fixed order, so the text parts may come in any order, but always
            // before the file part.
            Map<String, String> args = new HashMap<String, String>();
            args.put("version", "2");
            args.put("packageName", pkg);
            args.put("timestamp", timestamp);
            args.put("authKey", auth_key);
            args.put("codec", "gzip");
            args.put("imei", token);
            args.put("appVersion", app.getAppVersion());
            args.put("sdkVersion", Proxy.getVersion());
            args.put("type", "wspx-tcp");
            
            MultipartEntity entity = new MultipartEntity();
            for (Map.Entry<String, String> entry : args.entrySet()) {
                entity.addPart(entry.getKey(), entry.getValue());
            }
            // The compressed log goes last, under the field "filename" with the file name
            // tcplog.gzip.
            entity.addFilePart("filename", "tcplog.gzip", body, true);

            return entity;
        } catch (Throwable e) {
            CrashHandler.getInstance().recordCrash(e);
            return null;
        }
    }
    
    @Override
    protected final String getName() {
        return name;
    }
    
    @Override
    protected final void onSent(String name) {
        try {
            if (listener != null) {
                listener.onSent();
                return;
            }
        } catch (Throwable e) {
            CrashHandler.getInstance().recordCrash(e);
        }
    }

    /**
     * Unlike onSent, an exception thrown by the listener here is not caught.
     */
    @Override
    protected final void onResponse(String content) {
        if (listener != null) {
            listener.onResponse(content);
        }
    }

    
}

/*
 * Performs the I/O for one prepared HttpURLConnection and reports the result twice. The
 * HttpCallback gets the status code and body first, then the optional ResultListener gets success
 * on 200 or failure otherwise. performRequest sends a plain request and writes sendData as the
 * body when way is 1. uploadFile builds a multipart/form-data body from text fields and one file.
 * IOExceptions are not caught here; they reach HttpTask.run, which turns them into failure
 * reports.
 */
package com.qualelin.trace.api;

import com.qualelin.trace.util.CommonUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class HttpSender {

    /**
     * 请求网络接口
     */
    public static void performRequest(String tag, HttpURLConnection urlConnection, int way, String sendData, HttpCallback callback, int backType, String disFlag, HttpManager.ResultListener resultListener)
            throws IOException {

        // code stays -1 when way is neither 0 nor 1, so nothing is sent, the callback is not
        // called, and the listener gets onFailure.
        int code = -1;
        String result = "";
        InputStream is = null;
        switch (way) {
            case 0:
                // getInputStream throws for status 400 and above, so those responses reach
                // HttpTask's exception path instead of onResponse.
                code = urlConnection.getResponseCode();
                is = urlConnection.getInputStream();
                if (is != null) {
                    result = CommonUtils.readStream(is);
                }
                if(callback != null) {
                    callback.onResponse(code, result, backType, disFlag);
                }
                break;
            case 1:

                // setDoOutput must come before getOutputStream. The body is written and closed
                // before getResponseCode, which then reads the reply.
                urlConnection.setDoOutput(true);
                OutputStream out = urlConnection.getOutputStream();
                out.write(sendData.getBytes());
                out.flush();
                out.close();
                code = urlConnection.getResponseCode();
                is = urlConnection.getInputStream();
                if (is != null) {
                    result = CommonUtils.readStream(is);
                }
                if(callback != null) {
                    callback.onResponse(code, result, backType, disFlag);
                }
                break;
        }
        // The listener is told after the callback, and only status 200 counts as success.
        if(resultListener == null) {
            return;
        }
        if(code == HttpURLConnection.HTTP_OK){
            resultListener.onSuccess(result, tag);
        }else {
            resultListener.onFailure();
        }
    }

    /**
     * 上传数据
     */
    public static void uploadFile(String tag, HttpURLConnection urlConnection, File file, Map<String, String> mapParams, HttpCallback callback, int backType, String disFlag, HttpManager.ResultListener resultListener) throws IOException {
        String res = "";
        // A random UUID serves as the part boundary, so in practice it will not appear inside
        // field values or file bytes.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";

        // All headers must be set before getOutputStream opens the connection, because after that
        // they can no longer change.
        urlConnection.setRequestProperty("Charset", "utf-8");
        urlConnection.setRequestProperty("connection", "keep-alive");
        urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);

        // With a null file nothing is sent, and neither the callback nor the listener is called.
        if (file != null) {
            /*** 需要上传的文件类型的数据 ***/
            OutputStream outputSteam = urlConnection.getOutputStream();
            DataOutputStream dos = new DataOutputStream(outputSteam);
            int code = -1;
            InputStream is = null;
            StringBuffer sb = new StringBuffer();
            // Body layout: a leading CRLF, one text part per map entry, then the file part; each
            // part opens with "--", the boundary and a CRLF.
            sb.append(LINE_END);
            if (mapParams != null) {
                Iterator<Map.Entry<String, String>> iterator = mapParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
                    sb.append("Content-Type: text/plain; charset=utf-8" + "\r\n");
                    sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
                    sb.append("" + "\r\n");
                    sb.append(entry.getValue());
                    sb.append(LINE_END);
                }
            }

            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            // The server receives the file under the fixed field name point_list, with the file's
            // own name.
            sb.append("Content-Disposition: form-data; name=\"point_list\"; filename=\"" + file.getName() + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
            sb.append(LINE_END);
            dos.write(sb.toString().getBytes());
            InputStream input = new FileInputStream(file);
            int bufferSize = 1024;
            // The file is streamed in 1024-byte chunks so it is never held in memory whole; the
            // finally closes the file even if a write fails.
            byte[] buffer = new byte[bufferSize];
            // 从文件读取数据至缓冲区
            int length = 0;
            file.length();
            // 将资源文件写入到 DataOutputStream 中
            try {
                while ((length = input.read(buffer)) != -1) {
                    dos.write(buffer, 0, length);
                }
            } finally {
                input.close();
            }
            dos.write(LINE_END.getBytes());
            // The closing delimiter is the boundary wrapped in "--" on both sides (for example
            // --B-- for boundary B), which ends the multipart body.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            /*** 写入结束标记 ***/
            dos.write(end_data);
            dos.flush();
            // getResponseCode completes the upload and reads the status; results are then reported
            // the same way as in performRequest.
            code = urlConnection.getResponseCode();
            /** 清除 sb **/
            sb.setLength(0);
            is = urlConnection.getInputStream();
            if (is != null) {
                res = CommonUtils.readStream(is);
            }
            if (callback != null) {
                callback.onResponse(code, res, backType, disFlag);
            }
            if(resultListener == null) {
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                resultListener.onSuccess(res, tag);
            } else {
                resultListener.onFailure();
            }
        }
    }

}

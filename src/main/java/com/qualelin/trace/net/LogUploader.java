/*
 * An uploader of type "c" with a retry limit of zero. Content is written through one lazily
 * created StoreWriter, which adds each entry to a LogStore. Keys are signed with an MD5 of the key
 * followed by the current time.
 */
package com.qualelin.trace.net;

import java.util.Date;
import java.util.List;

import com.qualelin.trace.model.AppConfig;

class LogUploader extends BaseUploader {

    /**
     * Created on the first createWriter call and reused after that, so it keeps the store passed
     * that first time.
     */
    private StoreWriter writer;

    @Override
    protected String getType() {
        return "c";
    }

    @Override
    protected int getRetryLimit() {
        return 0;
    }

    @Override
    protected LogWriter2 createWriter(LogStore store) {
        try {
            if (writer == null)
                writer = new StoreWriter(store);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return writer;
    }

    @Override
    protected String buildPayload(List<AppConfig> list) {
        return null;
    }

    @Override
    protected String buildSignedKey(String key) {
        // The signature is the MD5 hex of the key followed by this formatted time string, so it
        // changes whenever the formatted time does.
        String ts = TimeUtils.format(new Date().getTime());
        String mInputText = key + ts;
        mInputText = Md5Util.md5Hex(mInputText);
        return mInputText;
    }

    class StoreWriter implements LogWriter2 {

        private LogStore store;

        StoreWriter(LogStore store) {
            this.store = store;
        }

        @Override
        public void write(String content) {
            try {
                // Each entry is stored with this uploader's retry limit of 0. Errors are printed
                // and swallowed, so write never throws.
                store.addLog(content, getRetryLimit());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}

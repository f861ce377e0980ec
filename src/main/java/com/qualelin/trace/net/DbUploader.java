/*
 * Uploader variant that routes writes into a LogStore at priority 3 under name "f", and signs
 * payloads with an MD5 hex of the payload plus the formatted current time.
 */
package com.qualelin.trace.net;

import com.qualelin.trace.model.AppConfig;

import java.util.Date;
import java.util.List;

public class DbUploader extends BaseUploader {

    private DbCallback uploader;

    @Override
    protected int getPriority() {
        return 3;
    }

    @Override
    protected String getName() {
        return "f";
    }

    @Override
    protected LogWriter2 createCallback(final LogStore dbTask) {

        try {

            // Created lazily once; later calls reuse it, so any LogStore passed after the first is
            // ignored.
            if (uploader == null) {
                uploader = new DbCallback(dbTask);
            }
        }catch(Throwable e){
            e.printStackTrace();
        }

        return uploader;
    }
    @Override
    protected String buildPayload(List<AppConfig> configs) {
        // No payload is built for this variant.
        return null;
    }
    @Override
    protected String signData(String payload){
        String timeHex = TimeUtils.format(new Date().getTime());
        // The same payload yields a different signature as the formatted time changes.
        return Md5Util.md5Hex(payload+timeHex);
    }

    class DbCallback implements LogWriter2{

        private LogStore dbTask;

        DbCallback(LogStore dbTask){
            this.dbTask = dbTask;
        }

        @Override
        public void write(String data) {
            try{
                // Uses the enclosing uploader's priority, 3; failures are printed and dropped.
                dbTask.saveLog(data,getPriority());
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

}

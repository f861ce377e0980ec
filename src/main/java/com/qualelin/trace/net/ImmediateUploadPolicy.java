/*
 * Task policy that allows at most one upload per process: on the first check made while the
 * network type is 1, and only if the stored LogRecord is missing or marked as upload pending.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.os.Looper;

public class ImmediateUploadPolicy extends BaseTask {

    private static boolean firstRun = true;

    protected ImmediateUploadPolicy(Context context) {
        super(context);
    }

    @Override
    protected int getPriority() {
        return 3;
    }

    @Override
    protected String getName() {
        return "f";
    }

    @Override
    protected boolean shouldUpload(Context context){


        if(DeviceIdentity.getNetworkType(context)==1&&firstRun){
            // Cleared before the record check, so every later call returns false whatever the
            // record says.
            firstRun = false;
            // The main Looper object serves only as a shared lock around the load and save.
            synchronized ( Looper.getMainLooper() ) {
                LogDatabase db = new LogDatabase(context);
                LogRecord lg = db.load();
                if(lg==null){
                    return true;
                }else if(lg.isUploadPending()){
                    // The pending flag is consumed and saved, so it does not trigger an upload
                    // again.
                    lg.setUploadPending(false);
                    db.save(lg);
                    return true;
                }else{
                    return false;
                }
            }
        }

        return false;
    }
}

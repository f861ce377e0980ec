/*
 * Process-wide network client that sends requests synchronously through NetBase and delivers
 * listener callbacks on a Handler. The singleton is created on first use, and a later call asking
 * for a connection adds a NetCore if the first call did not. The ResultHandler unpacks a
 * CallbackHolder from each message and calls onSuccess for what 0 or onError for what 1.
 */
package com.qualelin.trace.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class NetManager extends NetBase {

    private static NetManager instance;

    private NetCore netCore;
    private Handler handler;

    /**
     * Failures are reported and swallowed, so the instance can exist with a null netCore or
     * handler.
     */
    private NetManager(boolean isConnect, int connectTimeout) {
        try {
            if (isConnect) {
                netCore = NetCore.getInstance(connectTimeout);
            }

            // A thread without a Looper cannot host a Handler, so the main Looper is used there;
            // otherwise the handler runs on the calling thread's Looper.
            if (Looper.myLooper() == null) {
                handler = new ResultHandler(Looper.getMainLooper());
            } else {
                handler = new ResultHandler();
            }
        }catch(Throwable e){
            ErrorReporter.log(e,"NetManger","NetManger1");
            e.printStackTrace();
        }
    }

    public static NetManager getInstance(boolean isUseCore){
        // Always requests a connect timeout of 5 here.
        return createInstance(isUseCore,5);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; returns null only if
     * construction itself throws.
     */
    private static synchronized NetManager createInstance(boolean isConnect,int connectTimeout){

        try{
            if (instance == null) {
                instance = new NetManager(isConnect,connectTimeout);
            }else if(isConnect&&instance.netCore==null){
                instance.netCore = NetCore.getInstance(connectTimeout);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        return instance;
    }

    @Override
    public byte[] sendSync(BaseRequest request) throws NetException{
        Response response = null;
        try {
            response = makeSyncPostRequest(request, false);
        } catch (NetException e) {
            // NetExceptions pass through; anything else is reported and wrapped in a generic
            // NetException, so callers handle one type.
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(e, "NetManager", "makeSyncPostRequest");
            throw new NetException("未知的错误");
        }

        if (response != null) {
            // Null when no response object is produced.
            return response.data;
        }else{
            return null;
        }
    }

    static class ResultHandler extends Handler{
        public ResultHandler(){
            super();
        }

        private ResultHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            try{
                // Other message codes are ignored; a missing holder or listener throws inside the
                // try and is printed.
                switch(msg.what){
                    case 0:
                        CallbackHolder cb = (CallbackHolder)msg.obj;
                        cb.listener.onSuccess();
                        break;
                    case 1:
                        cb =  (CallbackHolder)msg.obj;
                        cb.listener.onError(cb.error);
                        break;
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }
}

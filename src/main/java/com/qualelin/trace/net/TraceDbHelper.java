/*
 * Stores AppConfig records in a database through BitmapUtil, using TraceRecordMapper to map rows.
 * Records are keyed by name: insert updates an existing row with the same encoded name or adds a
 * new one. loadAll returns only rows whose enabled column is 1.
 */
package com.qualelin.trace.net;

import android.content.Context;

import com.qualelin.trace.model.AppConfig;

import java.util.List;

public class TraceDbHelper {

    private BitmapUtil db;

    private Context context;

    public TraceDbHelper(Context context,boolean isReupload){
        this.context = context;
        // May leave db null when opening fails; insert retries the open, loadAll does not.
        this.db = openDb(this.context,isReupload);
    }

    private BitmapUtil openDb(Context context,boolean isReupload){

        BitmapUtil db = null;
        try {
            db = new BitmapUtil(context, DbConfig.create());
        } catch (Throwable e) {
            // During reupload the failure is only printed, not reported.
            if(!isReupload)
                ErrorReporter.log(e, "SDKDB", "getDB");
            else
                e.printStackTrace();
        }
        return db;
    }

    public List<AppConfig> loadAll(){

        try {
            TraceRecordMapper mapper = new TraceRecordMapper();
            String enabledSelection = TraceRecordMapper.enabledSelection();
            // Returns null on any failure, including a null db.
            return db.queryList(enabledSelection,mapper,true);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    public void insert(AppConfig record){
        if(record==null)
            return;

        try{
            if(db==null){
                // Reopened as a non-reupload, so a second failure is reported.
                db = openDb(this.context,false);
            }

            TraceRecordMapper trace = new TraceRecordMapper();
            trace.setRecord(record);

            String key = TraceRecordMapper.encode(record.getName());
            List<AppConfig> exists = db.query(key,new TraceRecordMapper());
            // A null query result counts as no existing row.
            int recordNum = exists == null ? 0: exists.size();

            if(recordNum==0){
                db.insert(trace);
            }else{
                db.update(key,trace);
            }
        }catch (Throwable e){
            ErrorReporter.log(e,"SDKDB","insert");
            e.printStackTrace();
        }
    }
}

/*
 * Maps AppConfig records to and from table "a", whose columns a1 to a6 hold name, value, type,
 * extras, time and enabled. Text fields pass through DbCodec on write and are decoded on read, and
 * extras are joined with ";" into one string. Lookups by name build a where clause over the
 * encoded name.
 */
package com.qualelin.trace.net;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualelin.trace.model.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class TraceRecordMapper implements TableMapper {

    /**
     * These column names are shared by writes, where clauses and the enabled filter.
     */
    private static String keyName = "a1";
    private static String keyValue = "a2";
    private static String keyEnabled = "a6";
    private static String keyType = "a3";
    private static String keyExtra = "a4";
    private static String keyTime = "a5";

    private AppConfig record = null;

    public static String encode(String data) {
        Map<String, String> map = new HashMap<>();
        map.put(keyName, DbCodec.encode(data));
        // Encodes the name the same way toContentValues does, so the clause matches stored rows.
        return BitmapUtil.buildWhere(map);
    }

    private String joinArray(String[] array){
        if(array==null){
            return null;
        }

        try {

            StringBuilder sb = new StringBuilder();
            for (String element : array) {
                // Each element gets a trailing separator, so {"x","y"} becomes "x;y;" and a null
                // element becomes "null"; elements that contain ";" do not round-trip.
                sb.append(element).append(";");
            }
            return sb.toString();
        }catch(Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    private String[] splitArray(String joined){

        try{
            // String.split drops trailing empty strings, so "x;y;" gives {"x","y"}; null input
            // throws and the method returns null.
            return joined.split(";");
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    public static String enabledSelection(){
        // Matches rows written with isEnabled true.
        return keyEnabled + "=1";
    }

    public AppConfig fromCursor(Cursor cursor) {

        try {

            // Columns are read by position 1 to 6, so the table's column order must match these
            // indexes.
            String name = cursor.getString(1);
            name = DbCodec.decode(name);

            String type = cursor.getString(2);
            type = DbCodec.decode(type);

            String value = cursor.getString(3);
            value = DbCodec.decode(value);

            String extra = cursor.getString(4);
            extra = DbCodec.decode(extra);
            String[] extras = splitArray(extra);

            String time = cursor.getString(5);
            time = DbCodec.decode(time);

            boolean enabled = true;

            // Only 0 disables; any other value counts as enabled.
            if(cursor.getInt(6) == 0){
                enabled = false;
            }

            // Any read or decode failure returns null instead of a partial record.
            return new AppConfig.Builder(name, type, value, "")
                    .setEnabled(enabled)
                    .setTime(time)
                    .setExtras(extras).build();
        }catch (Exception e){
            e.printStackTrace();
        }catch(Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getTableName() {
        // 数据库表名称
        return "a";
    }

    public void setRecord(AppConfig record){
        this.record = record;
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues values = null;
        try {


            // Without a record from setRecord, null is returned.
            if(record==null){
                return values;
            }

            values = new ContentValues();

            values.put(keyName,DbCodec.encode(record.getName()));
            values.put(keyValue,DbCodec.encode(record.getValue()));
            // A boolean is stored, which SQLite keeps as 1 or 0, matching enabledSelection.
            values.put(keyEnabled,record.isEnabled());
            values.put(keyType,DbCodec.encode(record.getType()));
            values.put(keyTime,DbCodec.encode(record.getTime()));

            String[] extra = record.getExtras();
            String extraStr = joinArray(extra);
            values.put(keyExtra,DbCodec.encode(extraStr));
        }catch(Throwable e){
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Delegates to fromCursor, so a row that fails to read yields null.
     */
    @Override
    public Object readRow(Cursor cursor) {
        return fromCursor(cursor);
    }
}

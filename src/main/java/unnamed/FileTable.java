/*
 * Maps FileInfo records to and from rows of the "file" table. Reading builds a FileInfo from fixed
 * column positions. Writing produces ContentValues from the FileInfo last passed to setFileInfo.
 * Static helpers build WHERE clauses through WhereClause from column-to-value maps.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

public class FileTable implements DbTable {
  private FileInfo fileInfo;

  @Override
  public Object fromCursor(Cursor c) {
    return readFile(c);
  }

  public FileInfo readFile(Cursor cursor) {
    return readFileInfo(cursor);
  }

  public FileInfo readFileInfo(Cursor cursor) {
    String filename;
    String md5;
    String sdkname;
    String version;
    String dynamicVersion;
    String status;
    // Columns are read by position 1 to 6, skipping column 0, so the table's column order must
    // stay filename, md5, sdkname, version, dynamicversion, status.
    filename = cursor.getString(1);
    md5 = cursor.getString(2);
    sdkname = cursor.getString(3);
    version = cursor.getString(4);
    dynamicVersion = cursor.getString(5);
    status = cursor.getString(6);
    // The builder takes md5, sdkname and filename in that order, which differs from the column
    // order.
    return new FileInfo.FileInfoBuilder(md5, sdkname, filename, version, dynamicVersion)
            .setStatus(status).build();
  }

  @Override
  public ContentValues getContentValues() {
    // Returns null until setFileInfo has been called with a non-null value.
    if (fileInfo == null) return null;
    ContentValues values = new ContentValues();
    values.put("filename", fileInfo.getFilename());
    values.put("md5", fileInfo.getMd5());
    values.put("sdkname", fileInfo.getSdkName());
    values.put("version", fileInfo.getVersion());
    values.put("dynamicversion", fileInfo.getDynamicVersion());
    values.put("status", fileInfo.getStatus());
    return values;
  }

  @Override
  public String getTableName() {
    return "file";
  }

  public void setFileInfo(FileInfo fileInfo) {
    this.fileInfo = fileInfo;
  }


  public static String buildSdkStatusSelection(String sdkName, String status) {
    // HashMap iteration order is unspecified, so the order of the two conditions in the built
    // clause is not fixed.
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("sdkname", sdkName);
    map.put("status", status);
    return WhereClause.build(map);
  }

  public static String buildSdkSelection(String sdkName) {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("sdkname", sdkName);
    return WhereClause.build(map);
  }

  public static String buildFileSelection(String filename) {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("filename", filename);
    return WhereClause.build(map);
  }
}

/*
 * Maps SplitInfo objects to and from rows of the update_item_download_info table. setLogInfo holds
 * one record, which toContentValues turns into column values keyed by mAdcode. select rebuilds a
 * record from the cursor's current row, and buildAdcodeWhere builds the selection clause for a
 * single adcode.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.database.Cursor;

class DTDownloadEntity implements SQlEntity<SplitInfo> {

	public DTDownloadEntity() {

	}

	private SplitInfo downloadInfo = null;

	@Override
	public ContentValues toContentValues() {
		ContentValues contentValues = null;
		try {
			if (downloadInfo == null) {
				// With no record set through setLogInfo there is nothing to write, so null is
				// returned.
				return null;
			}

			contentValues = new ContentValues();
			contentValues.put("mAdcode", downloadInfo.getAdcode());
			contentValues.put("fileLength", Long.valueOf(downloadInfo.getFileLength()));
			contentValues.put("splitter", Integer.valueOf(downloadInfo.getSplitter()));
			contentValues.put("startPos", Long.valueOf(downloadInfo.getStartPos()));
			contentValues.put("endPos", Long.valueOf(downloadInfo.getEndPos()));

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return contentValues;
	}

	@Override
	public void setLogInfo(SplitInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	@Override
	public SplitInfo select(Cursor cursor) {
		SplitInfo downloadInfo = null;
		try {
			String adcode = cursor.getString(cursor.getColumnIndex("mAdcode"));
			int fileLength = cursor.getInt(cursor.getColumnIndex("fileLength"));
			int splitter = cursor.getInt(cursor.getColumnIndex("splitter"));
			int startPos = cursor.getInt(cursor.getColumnIndex("startPos"));
			int endPos = cursor.getInt(cursor.getColumnIndex("endPos"));
			downloadInfo = new SplitInfo(adcode, fileLength, splitter,
					startPos, endPos);
		} catch (Throwable e) {
			// Any failure, such as a missing column making getColumnIndex return -1, is printed
			// and select returns null.
			e.printStackTrace();
		}
		return downloadInfo;
	}

	public static String buildAdcodeWhere(String adcode) {
		// escape single quotes so the value stays inside the SQL literal
		String escaped = adcode == null ? null : adcode.replace("'", "''");
		// For example, adcode O'X becomes mAdcode='O''X', while a null adcode appends the text
		// null inside the quotes.
		return new StringBuffer().append("mAdcode='").append(escaped)
				.append("'").toString();
	}

	@Override
	public String getTableName() {
		return "update_item_download_info";
	}
}

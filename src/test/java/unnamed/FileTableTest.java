/*
 * Round-trips FileInfo records through FileTable and an in-memory SQLite database, then checks the
 * selection strings that FileTable builds. Each row is written from getContentValues() right after
 * setFileInfo, and rows are read back with fromCursor. The SDK name holds a quote, so the queries
 * parse and match only if the built selections handle it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTableTest {

    @Test
    public void writtenAndReadBack() {
        // A null path gives an in-memory database that lasts only as long as this object.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // column 0 is the row id; FileTable reads columns 1 to 6 in this order
        db.execSQL("CREATE TABLE file (_id INTEGER PRIMARY KEY, filename TEXT, md5 TEXT, sdkname TEXT,"
                + " version TEXT, dynamicversion TEXT, status TEXT)");
        FileTable table = new FileTable();
        // The builder takes md5, SDK name, filename, version and dynamic version in that order, as
        // the expected string below shows.
        table.setFileInfo(new FileInfo.FileInfoBuilder("m1", "nav'i", "a.so", "1.0", "2").setStatus("done").build());
        // One FileTable object is reused, so its values must be taken before the next setFileInfo
        // replaces them.
        db.insert(table.getTableName(), null, table.getContentValues());
        table.setFileInfo(new FileInfo.FileInfoBuilder("m2", "nav'i", "b.so", "1.0", "2").setStatus("loading").build());
        db.insert(table.getTableName(), null, table.getContentValues());

        // Only the first row has status done, so the SDK-plus-status filter matches one row.
        Cursor c = db.query("file", null, FileTable.buildSdkStatusSelection("nav'i", "done"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        FileInfo info = (FileInfo) table.fromCursor(c);
        assertEquals("a.so|m1|nav'i|1.0|2|done", info.getFilename() + "|" + info.getMd5() + "|" + info.getSdkName()
                + "|" + info.getVersion() + "|" + info.getDynamicVersion() + "|" + info.getStatus());
        c.close();
        // Both rows share the SDK name; only the second has file b.so.
        assertEquals(2, db.query("file", null, FileTable.buildSdkSelection("nav'i"), null, null, null, null).getCount());
        assertEquals(1, db.query("file", null, FileTable.buildFileSelection("b.so"), null, null, null, null).getCount());
    }
}

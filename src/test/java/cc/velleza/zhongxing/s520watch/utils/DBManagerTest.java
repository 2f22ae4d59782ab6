/*
 * Exercises DBManager under Robolectric: each test opens the store with DataBaseHelper's name and
 * version, writes MG_UserMsgM rows built by message, and reads them back through raw SQL,
 * findBySql and findByCondition. The tests pin the layout the pages' own SQL depends on: the table
 * carries the entity's simple name, and every field but _id carries the S520WATCH_ prefix. They
 * also check that dates, booleans and the nested Local object survive a round trip. Finally, add
 * keeps an existing row with the same _id, while update and addOrUpdate change it.
 */
package cc.velleza.zhongxing.s520watch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.SHX520Pedometer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store the message, step and account pages query with their own SQL. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every test opens through here, so all of them use DataBaseHelper's database name and
     * version.
     */
    private DBManager open() {
        return new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
    }

    /**
     * To, UserId and Desc are the same for every message, so the four-part condition in the second
     * test selects by From alone; Local is filled so its nested fields can be checked after
     * reading back.
     */
    private static MG_UserMsgM message(String id, String from, long time) {
        MG_UserMsgM m = new MG_UserMsgM();
        m._id = id;
        m.From = from;
        m.To = "parent";
        m.UserId = "parent";
        m.Desc = "[SHX520_434B_Voice]";
        m.CreateTime = new Date(time);
        m.IIsSender = true;
        m.Local = new MG_UserMsgM.Local();
        m.Local.OffsetLat = 22.5;
        m.Local.A_Desc = "http://map.example/x";
        return m;
    }

    @Test
    public void tablesAreNamedAfterTheEntityAndColumnsCarryThePrefix() {
        DBManager db = open();
        db.add(message("a", "watch1", 1000L));
        // Raw SQL sees the physical layout: the table name is the entity's name, and the nested
        // Local is stored as a single prefixed column.
        Cursor c = db.getSQLiteDatabase().rawQuery("select * from MG_UserMsgM", null);
        List<String> columns = Arrays.asList(c.getColumnNames());
        c.close();
        assertTrue(columns.containsAll(Arrays.asList("_id", "S520WATCH_From", "S520WATCH_CreateTime", "S520WATCH_Local")));
        // the step page reads its cache by the class's simple name
        db.addOrUpdate(new SHX520Pedometer());
        // One default SHX520Pedometer written with addOrUpdate gives exactly one row under the
        // name getSimpleName returns.
        assertEquals(1, db.findBySql(SHX520Pedometer.class, "select * from " + SHX520Pedometer.class.getSimpleName(), null).size());
    }

    @Test
    public void messagesComeBackWholeThroughTheQueriesThePagesUse() {
        DBManager db = open();
        // Two rows from watch1 at 1000 and 3000 ms and one from watch2 at 2000 ms, so the From
        // filter must drop c and the descending CreateTime order must put b first.
        db.add(Arrays.asList(message("a", "watch1", 1000L), message("b", "watch1", 3000L), message("c", "watch2", 2000L)));
        // The selection uses the prefixed column names, and the limit "0,50" reads in SQLite's
        // syntax as offset 0, at most 50 rows.
        List<MG_UserMsgM> rows = db.findByCondition(MG_UserMsgM.class, true, null,
                "S520WATCH_From=? and S520WATCH_To=? and S520WATCH_Desc=? and S520WATCH_UserId=?",
                new String[]{"watch1", "parent", "[SHX520_434B_Voice]", "parent"}, null, null, "S520WATCH_CreateTime desc", "0,50");
        assertEquals(2, rows.size());
        MG_UserMsgM newest = rows.get(0);
        assertEquals("b", newest._id);
        // CreateTime returns the same millisecond value, and the boolean and the embedded Local
        // fields come back as written.
        assertEquals(3000L, newest.CreateTime.getTime());
        assertTrue(newest.IIsSender);
        assertEquals(22.5, newest.Local.OffsetLat, 0);
        assertEquals("http://map.example/x", newest.Local.A_Desc);
    }

    @Test
    public void theIdDecidesBetweenAddingAndReplacing() {
        DBManager db = open();
        MG_UserMsgM m = message("a", "watch1", 1000L);
        db.add(m);
        m.Title = "changed";
        // A second add with the same _id leaves the stored row untouched, so the Title set after
        // the first add reads back as null.
        db.add(m);
        assertEquals(null, db.findBySql(MG_UserMsgM.class, "select * from MG_UserMsgM", null).get(0).Title);
        m.IsRead = 1;
        // update writes the changed IsRead to the row the where clause selects.
        db.update(m, "_id=?", new String[]{"a"});
        assertEquals(1, db.findBySql(MG_UserMsgM.class, "select * from MG_UserMsgM where _id=?", new String[]{"a"}).get(0).IsRead);
        m.Title = "again";
        // addOrUpdate returns true and replaces the existing row rather than adding one, so a
        // single row remains with the newest Title.
        assertTrue(db.addOrUpdate(m));
        List<MG_UserMsgM> all = db.findBySql(MG_UserMsgM.class, "select * from MG_UserMsgM", null);
        assertEquals(1, all.size());
        assertEquals("again", all.get(0).Title);
    }
}

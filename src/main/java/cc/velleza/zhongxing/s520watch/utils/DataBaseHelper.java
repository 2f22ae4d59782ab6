package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. Its tables follow the entity classes and are made by DBManager as they
 * are needed; a new version starts them afresh.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    public static String dataBaseName = "s520watch.db";
    public static int VERSION = 1;

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBManager.dropTables(db);
    }
}

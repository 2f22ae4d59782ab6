/*
 * Maps beans to SQLite tables by reflection. fields() lists the instance fields, including
 * inherited ones; toValues() turns a bean into ContentValues, and toList()/read() turn cursor rows
 * back into beans. ensureTable runs CREATE TABLE once per database path and class in this process,
 * tracked in the static madeTables. Every write and query calls ensureTable first, so any bean
 * class can be used without setup. Open helpers are shared per database path in a static map;
 * dropTables clears the table cache so the tables are made again later.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.SHX520Pedometer;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps entity beans in SQLite: one table per entity class, named after its simple name, with one
 * column per field, named S520WATCH_ plus the field name. The field _id is the primary key and keeps
 * its own name. Dates are stored as milliseconds, booleans as 0/1, other objects as JSON.
 */
public class DBManager {
    private static final String TAG = "DBManager";
    /**
     * Callers building where clauses must use this prefix on field names, as insertOrUpdate does.
     */
    static final String COLUMN_PREFIX = "S520WATCH_";

    /** The entities the app keeps, whose tables are there as soon as the database is opened. */
    private static final Class<?>[] TABLES = {MG_UserMsgM.class, SHX520Pedometer.class, VellezaUser.class};

    /** One open helper per database file. */
    private static final Map<String, DataBaseHelper> helpers = new HashMap<>();

    /**
     * Comes from the shared helper. After close(context) this database is closed, so a new
     * DBManager is needed.
     */
    private final SQLiteDatabase db;

    /**
     * @param mode the file mode of the old Context.openOrCreateDatabase; the database stays
     *             private to the app whatever it is, as Android 7 and later require
     */
    public DBManager(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version, int mode) {
        // Helpers are keyed on the full file path, so every DBManager for one name shares one
        // helper.
        String path = context.getDatabasePath(dbName).getPath();
        DataBaseHelper helper;
        synchronized (helpers) {
            helper = helpers.get(path);
            if (helper == null) {
                // The application context is kept, so the static map holds no Activity.
                helper = new DataBaseHelper(context.getApplicationContext(), dbName, factory, version);
                helpers.put(path, helper);
            }
        }
        db = helper.getWritableDatabase();
        // The listed entity tables are made at once; other classes get theirs on first use.
        for (Class<?> clazz : TABLES) {
            ensureTable(db, clazz);
        }
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    /** Closes the app's databases; the next DBManager opens them again. */
    public static void close(Context context) {
        synchronized (helpers) {
            for (DataBaseHelper helper : helpers.values()) {
                helper.close();
            }
            helpers.clear();
        }
    }

    /** Inserts the bean, or each bean of a list. A row whose _id is taken is left as it is. */
    public void add(Object entity) {
        // The whole list goes in one transaction. If any insert throws, the transaction ends
        // without success and every row is rolled back. A taken _id does not throw; that row is
        // skipped.
        if (entity instanceof List) {
            db.beginTransaction();
            try {
                for (Object item : (List<?>) entity) {
                    insert(item, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else if (entity != null) {
            insert(entity, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** Inserts the bean, or replaces the row with its _id. */
    public boolean addOrUpdate(Object entity) {
        // REPLACE deletes the conflicting row and inserts the new one. A class without an _id
        // field only has the _row key, which toValues never sets, so each call adds a new row.
        return insert(entity, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Writes all the bean's fields into the rows the where clause selects. */
    public int update(Object entity, String whereClause, String[] whereArgs) {
        ensureTable(db, entity.getClass());
        // Every field is written, including nulls, so a null field sets its column to NULL in each
        // selected row.
        return db.update(tableName(entity.getClass()), toValues(entity), whereClause, whereArgs);
    }

    public <T> List<T> findByCondition(Class<T> clazz, boolean distinct, String[] columns, String selection,
                                       String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        ensureTable(db, clazz);
        Cursor cursor = db.query(distinct, tableName(clazz), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        return toList(clazz, cursor);
    }

    public <T> List<T> findBySql(Class<T> clazz, String sql, String[] selectionArgs) {
        ensureTable(db, clazz);
        // The SQL should return columns named as columnName gives them; fields whose columns are
        // missing from the result keep their defaults.
        return toList(clazz, db.rawQuery(sql, selectionArgs));
    }

    /**
     * Saves a login name and its password in the VellezaUser table, updating the row of that
     * name if there is one. With flag 0 the password is not kept.
     */
    public void insertOrUpdate(String loginName, String password, int flag) {
        VellezaUser user = new VellezaUser();
        user.LoginName = loginName;
        // Only flag 1 keeps the password; any other flag stores null.
        user.PassWord = flag == 1 ? password : null;
        String where = COLUMN_PREFIX + "LoginName=?";
        String[] args = {loginName};
        // An existing row of that login name gets only its PassWord column changed; its other
        // columns stay as they are.
        if (findByCondition(VellezaUser.class, false, null, where, args, null, null, null, null).isEmpty()) {
            add(user);
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PREFIX + "PassWord", user.PassWord);
            db.update(tableName(VellezaUser.class), values, where, args);
        }
    }

    private long insert(Object entity, int conflict) {
        ensureTable(db, entity.getClass());
        long row = db.insertWithOnConflict(tableName(entity.getClass()), null, toValues(entity), conflict);
        // With IGNORE, -1 just means a duplicate was skipped, so only other conflict modes log it.
        if (row == -1 && conflict != SQLiteDatabase.CONFLICT_IGNORE) {
            Log.w(TAG, "not stored: " + entity);
        }
        return row;
    }

    static String tableName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    static String columnName(Field field) {
        // _id is the only column without the prefix, and ensureTable makes it the primary key.
        return "_id".equals(field.getName()) ? "_id" : COLUMN_PREFIX + field.getName();
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // The walk goes from the class up to, but not including, Object, so subclass fields come
        // before inherited ones.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                // Static, transient and synthetic fields (such as an inner class's outer
                // reference) are not stored. setAccessible lets private fields be read and set.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isInteger(Class<?> type) {
        // Date and boolean count as integers here, matching toValues, which stores milliseconds
        // and 0/1.
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class;
    }

    private static boolean isReal(Class<?> type) {
        return type == double.class || type == Double.class || type == float.class || type == Float.class;
    }

    /**
     * Holds keys of the form database path + "#" + table name, for tables made in this process.
     */
    private static final List<String> madeTables = new ArrayList<>();

    static void ensureTable(SQLiteDatabase db, Class<?> clazz) {
        String key = db.getPath() + "#" + tableName(clazz);
        synchronized (madeTables) {
            if (madeTables.contains(key)) return;
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
            boolean hasId = false;
            String sep = "";
            for (Field field : fields(clazz)) {
                String column = columnName(field);
                Class<?> type = field.getType();
                // The column type follows the field type; anything not integer or real, such as
                // String or a JSON object, is TEXT.
                sql.append(sep).append(column).append(isInteger(type) ? " INTEGER" : isReal(type) ? " REAL" : " TEXT");
                if ("_id".equals(column)) {
                    sql.append(" PRIMARY KEY");
                    hasId = true;
                }
                sep = ", ";
            }
            // A class without _id gets an autoincrement _row key.
            if (!hasId) {
                sql.append(sep).append("_row INTEGER PRIMARY KEY AUTOINCREMENT");
            }
            // With IF NOT EXISTS an existing table is kept as it is, so fields added to a class
            // later get no column from here.
            db.execSQL(sql.append(")").toString());
            madeTables.add(key);
        }
    }

    static void dropTables(SQLiteDatabase db) {
        // Lists the user tables, leaving out SQLite's internal tables and android_metadata.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        List<String> tables = new ArrayList<>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : tables) {
            // The name is quoted, with its quotes doubled, so any table name can be dropped.
            db.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
        }
        synchronized (madeTables) {
            // Clearing the cache makes the next ensureTable call create each table again.
            madeTables.clear();
        }
    }

    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                String column = columnName(field);
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Date) {
                    values.put(column, ((Date) value).getTime());
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else {
                    // Any other object is stored as its Gson JSON and parsed back by read().
                    values.put(column, JSONHelper.GSON.toJson(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> List<T> toList(Class<T> clazz, Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            List<Field> fields = fields(clazz);
            while (cursor.moveToNext()) {
                // Each class needs an accessible no-argument constructor; otherwise the failure is
                // rethrown as IllegalStateException.
                T item = clazz.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    // A column that is missing or NULL leaves the field at the value the
                    // constructor gave it.
                    if (index < 0 || cursor.isNull(index)) continue;
                    field.set(item, read(cursor, index, field.getType()));
                }
                list.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + clazz, e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        // The stored integer is cast to byte, keeping its low 8 bits.
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == Date.class) return new Date(cursor.getLong(index));
        // Other types are read back from JSON into the field's declared type.
        return JSONHelper.GSON.fromJson(cursor.getString(index), type);
    }
}

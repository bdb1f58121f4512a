/*
 * Stores report records in one SQLite table and implements the Dao operations over a single
 * writable connection opened in the constructor. Each public method is synchronized on the DAO and
 * runs inside a transaction. An exception inside the try block is printed and swallowed, and the
 * transaction then ends unmarked and rolls back. The is_right_now column holds "1" or "0" and
 * splits rows into an immediate queue and a deferred queue: query reads one queue, oldest
 * click_time first, and updateStatus moves a row between queues.
 */
package com.obmenia.reporter.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.obmenia.reporter.pojo.Report;

import java.util.ArrayList;
import java.util.List;


public class SqliteReportDao implements Dao<Report> {

    SQLiteDatabase database;

    DatabaseConfig config;

    String tableName = "report";

    public SqliteReportDao(DatabaseConfig config) {
        this.config = config;

        // getWritableDatabase creates the file and runs onCreate on first use, so the table exists
        // before any method runs; the inner helper reads config, which must already be assigned.
        database = new DatabaseHelper().getWritableDatabase();
    }

    @Override
    public final synchronized long insert(Report report) {

        // Stays -1 when insertOrThrow throws, which the calling tasks check before doing anything
        // further.
        long result = -1;
        try {

            database.beginTransaction();

            ContentValues cv = new ContentValues();

            cv.put("user_id", report.getUser_id());
            cv.put("click_id", report.getClick_id());
            cv.put("click_time", report.getClick_time());
            // Booleans are stored as the strings "1" and "0", the same values query compares
            // against.
            cv.put("is_right_now", report.getIs_right_now() ? "1" : "0");
            cv.put("additional_parameters", report.getAdditional_parameters());

            result = database.insertOrThrow(tableName, null, cv);
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;


    }

    @Override
    public final synchronized void insertAll(List<Report> datas) {
        // The statement is compiled once and rebound for every row; all rows commit together, so
        // one failing row discards the whole batch.
        String sql = "insert into " + tableName + "(user_id,click_id,click_time," +
                "is_right_now,additional_parameters)" + "values(?,?,?,?,?)";
        database.beginTransaction();
        SQLiteStatement stat = database.compileStatement(sql);

        try {
            for (Report report : datas) {

                // bindObjectToProgram binds a null value as SQL NULL, whereas bindString throws on
                // null; user_id and additional_parameters may be unset.
                DatabaseUtils.bindObjectToProgram(stat, 1, report.getUser_id());//一个占位符是从1开始
                stat.bindString(2, report.getClick_id());
                stat.bindString(3, report.getClick_time());
                stat.bindString(4, report.getIs_right_now() ? "1" : "0");
                DatabaseUtils.bindObjectToProgram(stat, 5, report.getAdditional_parameters());

                stat.executeInsert();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stat.close();
            database.endTransaction();
        }

    }

    @Override
    public final synchronized void delete(String config) {

        database.beginTransaction();
        try {
            // config is used verbatim as the WHERE clause, e.g. "id IN(3,5,8)" from the batch task
            // or "id = 12" from the immediate task.
            String sql = "delete from " + tableName + " where " + config;
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final synchronized ArrayList<Report> query(String[] selectParams) {
        ArrayList<Report> reports = new ArrayList<>();
        try {
            database.beginTransaction();
            //is_right_now is ?获取参数   ? 是什么就是什么的值  用于获取是否需要立即上报的值 0 为不需要  1
            // 为需要立即上报的值
            //limit 只获取指定条数的值
            String sql = "select * from " + tableName + " where is_right_now" + " is ? " +
                    "ORDER BY click_time ASC" + " LIMIT ?";

            // With {"0","50"} this returns at most 50 deferred rows, oldest first; if reading
            // fails partway, the rows already built are still returned.
            Cursor cursor = database.rawQuery(sql, selectParams);
            while (cursor.moveToNext()) {

                Report report = new Report();

                report.setId("" + cursor.getInt(cursor.getColumnIndex("id")));
                report.setIs_right_now(cursor.getString(cursor.getColumnIndex("is_right_now"))
                        .equals("1"));
                report.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                report.setClick_id(cursor.getString(cursor.getColumnIndex("click_id")));
                report.setClick_time(cursor.getString(cursor.getColumnIndex("click_time")));
                report.setAdditional_parameters(cursor.getString(cursor
                        .getColumnIndex("additional_parameters")));

                reports.add(report);
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return reports;
    }

    @Override
    public final synchronized void updateStatus(Boolean isRightNow, String[] args) {
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("is_right_now", isRightNow ? "1" : "0");
            // args[0] is the row id matched by "id = ?"; an unknown id updates nothing and the
            // transaction still commits.
            database.update(tableName, values, "id = ?", args);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper() {
            super(config.context, config.name, config.factory, config.version);
        }

        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase) {
            // AUTOINCREMENT keeps ids from being reused after deletes; the "1"/"0" strings written
            // to is_right_now are stored as integers because of the column's INTEGER affinity, and
            // getString reads them back as "1"/"0".
            String sql = "CREATE TABLE " + tableName + "(" + "id INTEGER PRIMARY KEY ASC " +
                    "AUTOINCREMENT NOT NULL," + "user_id CHAR(20)," + "click_id CHAR(10) NOT NULL," +
                    "click_time Long NOT NULL," + "is_right_now INTEGER," + "additional_parameters "
                    + "CHAR(30)" + ")";
            sqLiteDatabase.execSQL(sql);
        }

        /**
         * Empty, so raising the version keeps the existing table and its data as they are.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }
}

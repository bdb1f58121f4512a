/*
 * Holds the four arguments an SQLiteOpenHelper needs: context, database file name, cursor factory
 * and schema version. The fields are package-private, so DatabaseManager assigns them directly and
 * SqliteReportDao's helper constructor reads them.
 */
package com.obmenia.reporter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库配置
 */


public final class DatabaseConfig {

    Context context;

    String name;

    /**
     * Null selects SQLite's default cursor factory.
     */
    SQLiteDatabase.CursorFactory factory;

    int version;

    private Context getContext() {
        return context;
    }


    private void setContext(Context context) {
        this.context = context;
    }

    private String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    private SQLiteDatabase.CursorFactory getFactory() {
        return factory;
    }

    private void clearFactory() {
        factory = null;
    }

    private int getVersion() {
        return version;
    }

    private void setVersion(int version) {
        this.version = version;
    }
}

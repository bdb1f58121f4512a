/*
 * Process-wide singleton that caches one DAO per class name, each opened on the same database file
 * and version. getDao builds a DAO lazily with a double-checked lock on the map, so racing first
 * calls for one key create a single instance. Later calls read the ConcurrentHashMap without
 * locking.
 */
package com.obmenia.reporter.database;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


public class DatabaseManager {

    private static volatile DatabaseManager instance;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) instance = new DatabaseManager();
            }
        }
        return instance;
    }


    private static String DB_NAME = "buer_report.db";

    private static int dbVersion = 1;


    Map<String, Dao<?>> daos;


    public DatabaseManager() {
        if (daos == null) daos = new ConcurrentHashMap<>();
    }


    /**
     * Whatever class is passed, the cached value is a SqliteReportDao, and the Context only
     * matters on the first call for a key.
     */
    public final Dao<?> getDao(Context context, Class<?> className) {

        if (daos.get(className.getName()) == null) {
            synchronized (daos) {
                if (daos.get(className.getName()) == null) {
                    DatabaseConfig config = new DatabaseConfig();
                    config.context = context;
                    config.name = DB_NAME;
                    config.factory = null;
                    config.version = dbVersion;

                    SqliteReportDao dao = new SqliteReportDao(config);
                    daos.put(className.getName(), dao);
                }
            }
        }
        return daos.get(className.getName());
    }

}

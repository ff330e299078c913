package com.dormefen.app.db;

/**
 * Interface for convenient Database Manager.
 */
public interface IDatabase extends ITable {

    /** The database name */
    public static final String DATABASE_NAME = "app.db";

    /** The database version */
    public static final int DATABASE_VERSION = 1;

}

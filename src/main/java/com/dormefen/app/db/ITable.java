/*
 * Names the user table, its XPT text column and the create statement that DBManager reads and
 * writes through.
 */
package com.dormefen.app.db;

/**
 * Facade for convenient database.
 */
public interface ITable {

    public static final String ID = "_id";

    /** SECRET 정보 저장 테이블 */
    public static final String USER_TABLE_NAME = "USER_TABLE";
    public static final String COL_XPT = "XPT";

    public static final String SQL_CREATE_USER = "CREATE TABLE IF NOT EXISTS USER_TABLE("
            + "_id INTEGER PRIMARY KEY, XPT TEXT "
            + ") ";
}

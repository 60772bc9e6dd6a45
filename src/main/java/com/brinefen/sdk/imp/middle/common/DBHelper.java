/*
 * Opens the local SQLite file chat.db at schema version 1. When the file is first created,
 * SQLiteOpenHelper calls onCreate, which makes two tables: message1 holds chat messages with text,
 * binary data, a file path, sender and receiver ids, times and flags, and content1 holds an id, a
 * uuid and a flag.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "chat.db"; //数据库名
    private static final int DATABASE_VERSION = 1; //版本号

    public DBHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i("TAG:", "创建message数据库表！");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS message1(id INTEGER PRIMARY KEY,uuid TEXT, content_id INTEGER, content TEXT, data BLOB, path TEXT, type INTEGER, msg_type INTEGER, sender_id INTEGER, receiver_id INTEGER, create_time INTEGER, flag INTEGER, msg_id INTEGER, uploaded INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS content1(id INTEGER PRIMARY KEY,uuid TEXT, flag INTEGER)");
    }

    /**
     * Runs the same message1 statement as onCreate, so the table can be recreated on an open
     * database. IF NOT EXISTS makes this do nothing when the table is already there, and the two
     * statements must be kept identical.
     */
    public void createMessage(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS message1(id INTEGER PRIMARY KEY,uuid TEXT, content_id INTEGER, content TEXT, data BLOB, path TEXT, type INTEGER, msg_type INTEGER, sender_id INTEGER, receiver_id INTEGER, create_time INTEGER, flag INTEGER, msg_id INTEGER, uploaded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
    }
}

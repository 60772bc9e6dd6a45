/*
 * Wraps one writable SQLite database opened through DBHelper and runs caller-supplied SQL on it.
 * querySQLite returns rows as maps from column name to string, and updateSQLite runs writes and
 * turns any exception into false. queryAll and queryAllChat map rows to Message objects through
 * one shared reader that differs only in whether imgUrl is read. The connection opened in the
 * constructor serves every call until close.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinefen.sdk.imp.middle.common.DBHelper;
import com.brinefen.sdk.imp.middle.data.Message;

import java.util.ArrayList;
import java.util.HashMap;

// chat.db 的读写
public class DBManager {
    private static final String TAG = "DBManager";
    private SQLiteDatabase db;

    public DBManager(Context context) {
        db = new DBHelper(context).getWritableDatabase();
    }

    // 创建 chat1 表：message1 的字段加 imgUrl
    public void createMessage() {
        // IF NOT EXISTS makes repeated calls a no-op; an existing chat1 table is not altered.
        db.execSQL("CREATE TABLE IF NOT EXISTS chat1(id INTEGER PRIMARY KEY,uuid TEXT, content_id INTEGER, content TEXT, data BLOB, path TEXT, type INTEGER, msg_type INTEGER, sender_id INTEGER, receiver_id INTEGER, create_time INTEGER, flag INTEGER, msg_id INTEGER, uploaded INTEGER, imgUrl TEXT)");
    }

    // 查询，每行按列名取字符串，NULL 为 ""
    public ArrayList<HashMap<String, String>> querySQLite(String sql, String[] args) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            HashMap<String, String> item = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString turns numbers into text, so an INTEGER 5 comes back as "5", and SQL
                // NULL also becomes "", so callers cannot tell it from an empty string.
                item.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
            }
            list.add(item);
        }
        cursor.close();
        return list;
    }

    // 增删改，返回是否成功
    public boolean updateSQLite(String sql, Object[] args) {
        try {
            // Bound args are passed to execSQL; any exception, such as a constraint violation, is
            // logged and reported as false instead of thrown.
            db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateSQLite failed: " + sql, e);
            return false;
        }
    }

    // 查询 message1 的消息
    public ArrayList<Message> queryAll(String sql, String[] args) {
        return queryMessages(sql, args, false);
    }

    // 查询 chat1 的消息（多 imgUrl）
    public ArrayList<Message> queryAllChat(String sql, String[] args) {
        return queryMessages(sql, args, true);
    }

    private ArrayList<Message> queryMessages(String sql, String[] args, boolean withImgUrl) {
        ArrayList<Message> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Message m = new Message();
            // getColumnIndexOrThrow throws IllegalArgumentException when the query omits a column,
            // so the SQL must select every column read here, plus imgUrl for chat1.
            m.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            m.setContentId(cursor.getLong(cursor.getColumnIndexOrThrow("content_id")));
            m.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            m.setData(cursor.getBlob(cursor.getColumnIndexOrThrow("data")));
            m.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
            m.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            m.setMsgType(cursor.getInt(cursor.getColumnIndexOrThrow("msg_type")));
            m.setSenderId(cursor.getLong(cursor.getColumnIndexOrThrow("sender_id")));
            m.setReceiverId(cursor.getLong(cursor.getColumnIndexOrThrow("receiver_id")));
            m.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
            m.setFlag(cursor.getInt(cursor.getColumnIndexOrThrow("flag")));
            m.setMsgId(cursor.getLong(cursor.getColumnIndexOrThrow("msg_id")));
            m.setUploaded(cursor.getInt(cursor.getColumnIndexOrThrow("uploaded")));
            // The table comment has message1 without an imgUrl column, so reading it there would
            // throw; messages from message1 keep imgUrl null.
            if (withImgUrl) {
                m.setImgUrl(cursor.getString(cursor.getColumnIndexOrThrow("imgUrl")));
            }
            list.add(m);
        }
        cursor.close();
        return list;
    }

    /**
     * After this the shared connection is closed, and later queries on this manager throw.
     */
    public void close() {
        db.close();
    }
}

/*
 * Static helpers that persist the SDK's messages, chat entries, content records and orders in a
 * local SQLite store through DBManager, and keep id counters in static fields. initTable is meant
 * to run first. It seeds MESSAGE_ID from the highest id in message1 and chat1, seeds MAX_MSG_ID
 * and the static content from rows for the current uuid, and constructs an Order for each stored
 * order row. Writes hand positional argument arrays to updateSQLite, while reads open a DBManager,
 * query and then close it. getMessageId then hands out ids above the seeded maximum.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.data.Order;
import com.brinefen.sdk.imp.middle.manager.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLFunction {
    /**
     * Reassigned to a fresh DBHelper by initTable and by each write method before that method's
     * database work.
     */
    static DBHelper helper;
    /**
     * Last id handed out for message1/chat1 rows; initTable seeds it with the larger maximum of
     * the two tables, and getMessageId advances it.
     */
    public static long MESSAGE_ID = 0;
    /**
     * Highest msg_id seen for the current uuid; initTable takes the maximum over message1 and
     * chat1, while getMaxMsgId recomputes it from message1 alone.
     */
    public static long MAX_MSG_ID = 0;

    public static void initTable(Context context) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        DBManager dbManager = new DBManager(context);
        dbManager.createMessage();
        try {
            ArrayList<HashMap<String, String>> results = dbManager.querySQLite("select max(id) as max_id from message1", null);
            if (results.size() > 0) {
                HashMap<String, String> item = results.get(0);
                String max_id_str = item.get("max_id");
                // The parse is skipped when the column comes back as an empty string, so
                // MESSAGE_ID keeps its previous value.
                if (!"".equals(max_id_str)) {
                    MESSAGE_ID = Long.parseLong(max_id_str);
                }
            }
            results = dbManager.querySQLite("select max(id) as max_id from chat1", null);
            if (results.size() > 0) {
                HashMap<String, String> item = results.get(0);
                String max_id_str = item.get("max_id");
                if (!"".equals(max_id_str)) {
                    // Math.max keeps the larger of the two table maxima. For example, message1 at
                    // 41 and chat1 at 57 leave MESSAGE_ID at 57, so the next getMessageId returns
                    // 58, above every id already in either table.
                    MESSAGE_ID = Math.max(MESSAGE_ID, Long.parseLong(max_id_str));
                }
            }

            // Each uuid-scoped query runs only when a uuid is set; otherwise content and
            // MAX_MSG_ID keep their existing values.
            if (YoFiSdkImp.instance().getUuid() != null) {
                results = dbManager.querySQLite("select * from content1 where uuid = ? order by id desc limit 1", new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
                if (results.size() > 0) {
                    HashMap<String, String> item = results.get(0);
                    // Takes the newest content1 row for this uuid (highest id) and rebuilds the
                    // static content from its id and flag.
                    long contentId = Long.parseLong(item.get("id"));
                    int contentFlag = Integer.parseInt(item.get("flag"));
                    content = new Content(contentId);
                    content.setFlag(contentFlag);
                }
            }

            if (YoFiSdkImp.instance().getUuid() != null) {
                results = dbManager.querySQLite("select max(msg_id) as max_id from message1 where uuid = ?", new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
                if (results.size() > 0) {
                    HashMap<String, String> item = results.get(0);
                    String max_msg_id_str = item.get("max_id");
                    if (!"".equals(max_msg_id_str)) {
                        MAX_MSG_ID = Long.parseLong(max_msg_id_str);
                    }
                }
            }

            if (YoFiSdkImp.instance().getUuid() != null) {
                results = dbManager.querySQLite("select max(msg_id) as max_id from chat1 where uuid = ?", new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
                if (results.size() > 0) {
                    HashMap<String, String> item = results.get(0);
                    String max_msg_id_str = item.get("max_id");
                    if (!"".equals(max_msg_id_str)) {
                        // As with MESSAGE_ID, the larger msg_id from message1 and chat1 wins.
                        MAX_MSG_ID = Math.max(MAX_MSG_ID, Long.parseLong(max_msg_id_str));
                    }
                }
            }

            results = dbManager.querySQLite("select * from order_info2", null);
            if (results.size() > 0) {
                // One Order is constructed per stored row, with its fields passed in the column
                // order shown.
                for (HashMap<String, String> item : results) {
                    new Order(item.get("order_id"), item.get("sku"), item.get("pay_type"),
                            item.get("cp_order_id"), item.get("signature"), item.get("original_json"));
                }
            }
        } catch (Exception e) {
            // Any failure, such as an id that Long.parseLong rejects, is only logged. The
            // remaining steps in the try are skipped, but values set before the failure stay.
            Log.e("TAG:", "initTable failed", e);
        }
        // Placed outside the try so it runs whether or not a query threw.
        dbManager.close();
    }

    public static void insert(Context context, Object[] objects) {
        Log.i("TAG:", "插入数据到数据库表：message:" + objects.toString());
        DBManager dbManager = new DBManager(context);
        helper = new DBHelper(context);
        helper.getWritableDatabase();
        // objects must hold 14 values bound positionally in this column order, id first and
        // uploaded last.
        String insertSql = "insert into message1 (id, uuid, content_id, content,  data, path, type, msg_type, sender_id, receiver_id, create_time, flag, msg_id, uploaded) values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        dbManager.updateSQLite(insertSql, objects);

    }

    public static void insertChat(Context context, Object[] objects) {
        Log.i("TAG:", "插入数据到数据库表：chat1:" + objects.toString());
        DBManager dbManager = new DBManager(context);
        helper = new DBHelper(context);
        helper.getWritableDatabase();
        // Same layout as message1 plus imgUrl, so objects needs 15 values with the image URL last.
        String insertSql = "insert into chat1 (id, uuid, content_id, content,  data, path, type, msg_type, sender_id, receiver_id, create_time, flag, msg_id, uploaded,imgUrl) values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
        dbManager.updateSQLite(insertSql, objects);


    }

    public static ArrayList<Message> query(Context context, String uuid) {
        DBManager dbManager = new DBManager(context);
        // Returns every message1 row for the uuid; the row order is left to SQLite since no ORDER
        // BY is given.
        ArrayList<Message> list = dbManager.queryAll("select * from message1 where uuid = ?", new String[]{uuid});
        dbManager.close();
        return list;

    }

    public static ArrayList<Message> queryChat(Context context, String uuid) {
        DBManager dbManager = new DBManager(context);
        ArrayList<Message> list = dbManager.queryAllChat("select * from chat1 where uuid = ?", new String[]{uuid});
        dbManager.close();
        return list;

    }

    public static ArrayList<Message> queryChatPage(Context context, String uuid,int startId,int num) {
        DBManager dbManager = new DBManager(context);
        // The first limit number is an offset, not an id: startId 20 and num 10 skip the 20 newest
        // rows and return the next 10, newest first. Rows with msg_type 99 are excluded before
        // paging.
        ArrayList<Message> list = dbManager.queryAllChat("select * from chat1 where uuid = ? and msg_type <> 99 order by id desc limit "+startId+","+num, new String[]{uuid});
        dbManager.close();
        return list;

    }

    /**
     * 查用户最新一条消息信息
     *
     * @param context
     * @param uuid
     * @return
     */
    public static long getReceiveId(Context context, String uuid) {
        DBManager dbManager = new DBManager(context);
        // Only the newest chat1 row with type 1 is considered.
        ArrayList<Message> list = dbManager.queryAllChat("select * from chat1 where uuid = ? and type = 1 order by id desc limit 1", new String[]{uuid});
        dbManager.close();
        if (list.size() == 0) {
            return 0;
        }
        Message message = list.get(0);
        // A newest row of END type yields 0, the same result as having no such row at all.
        if (message.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.END.getValue()) {
            return 0;
        }
        long receiveId = message.getReceiverId();
        return receiveId;
    }

    public static void update(Context context, Object[] objects) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        // Placeholders bind in order, so objects is {content_id, flag, uploaded, id}, with the row
        // id last.
        String insertSql = "update message1 set content_id=?, flag=?, uploaded=? where id=?";
        DBManager dbManager = new DBManager(context);
        dbManager.updateSQLite(insertSql, objects);

    }

    public static void updateCreateTime(Context context, Object[] objects) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        // objects is {create_time, id}.
        String insertSql = "update message1 set create_time=? where id=?";
        DBManager dbManager = new DBManager(context);
        dbManager.updateSQLite(insertSql, objects);
    }

    public static void getMaxMsgId(Context context) {
        // Reset first so an empty result set or an empty string leaves 0 rather than a stale
        // value; unlike initTable, chat1 is not consulted.
        MAX_MSG_ID = 0L;
        DBManager dbManager = new DBManager(context);
        ArrayList<HashMap<String, String>> results = dbManager.querySQLite("select max(msg_id) as max_id from message1 where uuid = ?", new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
        dbManager.close();
        if (results.size() > 0) {
            HashMap<String, String> item = results.get(0);
            String max_id = item.get("max_id");
            if (!"".equals(max_id)) {
                MAX_MSG_ID = Long.parseLong(max_id);
            }
        }
    }

    public static long getMessageId() {
        // Pre-increment advances the counter before returning it, so after seeding at 57 the first
        // call yields 58 and the second 59.
        return ++MESSAGE_ID;
    }

    /**
     * 插入content表
     */
    public static void insertContent(Context context, Object[] objects) {
        Log.i("TAG:", "插入数据到数据库表：content:" + objects.toString());
        DBManager dbManager = new DBManager(context);
        helper = new DBHelper(context);
        helper.getWritableDatabase();
        // objects is {id, flag, uuid}.
        String insertSql = "insert into content1 (id, flag, uuid) values (?, ?, ?)";
        dbManager.updateSQLite(insertSql, objects);

    }

    /**
     * 更新content表
     *
     * @param context
     * @param objects
     */
    public static void updateContent(Context context, Object[] objects) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        // objects is {flag, id}.
        String insertSql = "update content1 set flag=? where id=?";
        DBManager dbManager = new DBManager(context);
        dbManager.updateSQLite(insertSql, objects);
    }

    public static Boolean insertOrder(Context context, Object[] objects) {
        Log.i("TAG:", "插入数据到数据库表：order_info:" + objects.toString());
        DBManager dbManager = new DBManager(context);
        helper = new DBHelper(context);
        helper.getWritableDatabase();
        String insertSql = "insert into order_info2 (order_id, sku, pay_type, cp_order_id, signature, original_json) values (?, ?, ?, ?, ?, ?)";
        // Returns updateSQLite's result boxed as a Boolean.
        return dbManager.updateSQLite(insertSql, objects);

    }

    public static boolean deleteOrder(Context context, Object[] objects) {
        helper = new DBHelper(context);
        helper.getReadableDatabase();
        DBManager dbManager = new DBManager(context);
        // objects carries the single order_id; every row with that order_id is removed.
        String sql = "delete from order_info2 where order_id=?";
        return dbManager.updateSQLite(sql, objects);
    }

    public static long getContentId(Context context) {
        DBManager dbManager = new DBManager(context);
        String sql = "select max(id) as max_id from content1 where uuid = ?";
        long contentId = 0;
        // Holds the newest content id for the current uuid and stays 0 when there is no usable
        // result.
        try {
            ArrayList<HashMap<String, String>> results = dbManager.querySQLite(sql, new String[]{String.valueOf(YoFiSdkImp.instance().getUuid())});
            if (results.size() > 0) {
                HashMap<String, String> item = results.get(0);
                String max_msg_id_str = item.get("max_id");
                if (!"".equals(max_msg_id_str)) {
                    contentId = Long.parseLong(max_msg_id_str);
                }
            }
        } catch (Exception e) {
            // On any exception the manager is still closed and 0 is returned, since contentId is
            // assigned only as the last step of the try.
            dbManager.close();
            return contentId;
        }
        dbManager.close();
        return contentId;
    }

    /**
     * Set by initTable from the newest content1 row for the uuid; left unchanged when no uuid or
     * no row exists.
     */
    public static Content content;
}

/*
 * Defines the local SQLite schema for messages, conversations and name/value configs, and builds
 * it through Android's SQLiteOpenHelper callbacks. Public column constants let other code query
 * the same names the create statements use. SQLiteOpenHelper runs onCreate when the database is
 * first created and onUpgrade when the stored version is below DATABASE_VERSION; the upgrade drops
 * every table and recreates it, so all rows are lost.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SimpleSqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_MESSAGES = "messages";
    public static final String MESSAGE_ID = "_id";
    public static final String MESSAGE_UUID = "uuid";
    public static final String MESSAGE_FROM_USER = "from_user";
    public static final String MESSAGE_TEXT = "text";
    public static final String MESSAGE_CONVERSATION_WITH = "conversation_with";
    public static final String MESSAGE_CONVERSATION_ID = "conversation_id";
    public static final String MESSAGE_UNIX_TIME = "unix_time";
    public static final String MESSAGE_IS_SEEN_BY_SERVER = "is_seen_by_server";
    public static final String MESSAGE_IS_SEEN_BY_PERSON = "is_seen_by_person";

    public static final String TABLE_CONVERSATIONS = "conversations";
    public static final String CONVERSATION_ID = "_id";
    public static final String CONVERSATION_WITH_USER = "with_user";
    public static final String CONVERSATION_UPDATED_AT = "updated_at";
    public static final String CONVERSATION_IS_SEEN = "is_seen";

    public static final String TABLE_CONFIGS = "configs";
    public static final String CONFIG_ID = "_id";
    public static final String CONFIG_NAME = "name";
    public static final String CONFIG_VALUE = "value";


    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which here wipes all stored data.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Rows inserted without unix_time get the current time as whole seconds since the Unix epoch
     * from strftime('%s','now').
     */
    private static final String TABLE_CREATE_MESSAGES =
            "create table " + TABLE_MESSAGES + "(_id integer primary key autoincrement, from_user text,text text not null," +
                    "conversation_with text,unix_time timestamp default (strftime('%s', 'now')),conversation_id integer,uuid text," +
                    "is_seen_by_server text,is_seen_by_person text );";

    /**
     * is_seen starts at 0 unless given; updated_at has no default and stays null if omitted.
     */
    private static final String TABLE_CREATE_CONVERSATIONS =
            "create table " + TABLE_CONVERSATIONS + "(_id integer primary key autoincrement, " +
                    "with_user text,updated_at integer, is_seen integer default 0  );";

    private static final String TABLE_CREATE_CONFIGS =
            "create table " + TABLE_CONFIGS + "(_id integer primary key autoincrement, " +
                    "name text not null,value text  );";

    public SimpleSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE_MESSAGES);
        database.execSQL(TABLE_CREATE_CONVERSATIONS);
        database.execSQL(TABLE_CREATE_CONFIGS);

        // The unique index allows each config name only once, so a plain insert of an existing
        // name fails with a constraint error.
        database.execSQL( "CREATE UNIQUE INDEX index_config "
                + " on " + TABLE_CONFIGS + " (" +CONFIG_NAME + ");");

        // Column order matters: this index serves lookups by conversation_with, optionally ranged
        // or sorted by unix_time, but not by unix_time alone.
        database.execSQL("CREATE INDEX common_index_on_messages "
                + " on " + TABLE_MESSAGES + " (" +MESSAGE_CONVERSATION_WITH + "," +MESSAGE_UNIX_TIME +  ");");

        // Not unique, so the schema itself allows duplicate uuid values.
        database.execSQL("CREATE INDEX uuid_index_on_messages "
                + " on " + TABLE_MESSAGES + " (" +MESSAGE_UUID  +  ");");

        database.execSQL("CREATE INDEX common_index_on_conversations "
                + " on " + TABLE_CONVERSATIONS + " (" +CONVERSATION_WITH_USER + "," + CONVERSATION_UPDATED_AT +  ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SimpleSqliteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps each drop from failing when a table is absent; dropping a table also
        // removes its indexes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGS);
        // Rebuilds tables and indexes from scratch, leaving all three tables empty.
        onCreate(db);
    }

}

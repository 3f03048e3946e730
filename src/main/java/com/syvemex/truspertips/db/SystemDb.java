/*
 * Holds the names shared by DBHelper and the table managers: the database file and version, each
 * table name, the column names used outside the CREATE statements, and two arrays that drive
 * schema creation and upgrade. DBHelper.onCreate runs CREATE_TABLES in order, and onUpgrade drops
 * ALL_TABLES, so the two arrays must name the same tables. Most tables share one shape, an
 * autoincrement _id plus either a json text column or a key/value pair. That shared shape lets
 * JsonRowDBManager serve them all through COLUMN_JSON, COLUMN_KEY and COLUMN_VALUE.
 */
package com.syvemex.truspertips.db;

/**
 * Names of the local database, its tables and the columns the managers read and write.
 */
public class SystemDb {

    /**
     * Changing the file name makes the next open create a new, empty database under that name.
     */
    public static final String DB_NAME = "trusper.db";
    /**
     * Raising this number makes DBHelper.onUpgrade drop and recreate every table in ALL_TABLES on
     * the next open, losing all rows, drafts included. It has to be raised whenever a CREATE
     * statement changes, because IF NOT EXISTS leaves existing tables as they are. Lowering it
     * makes opening fail, since the default SQLiteOpenHelper downgrade throws.
     */
    public static final int DB_VERSION = 1;

    // draft tip (TempTipDBManager)
    public static final String TEMP_TIP_TABLE_NAME = "tr_temptip";

    // tip media drafts (TempTipMediaDBManager)
    public static final String TEMP_TIP_MEDIA_TABLE_NAME = "tr_temptipmedia";
    /**
     * The CREATE statement for tr_temptipmedia builds its column list from these two constants.
     * Renaming one changes the column for newly created databases only.
     */
    public static final String TEMP_TIP_MEDIA_COLUMN_JSON = "json";
    public static final String TEMP_TIP_MEDIA_COLUMN_CREATEDTIME = "createdTime";

    // help-outs (HelpOutDBManager)
    public static final String HELPOUT_TABLE_NAME = "tr_helpout";

    // feed notices (FeedNoticeDBManager)
    public static final String FEED_NOTICE_TABLE_NAME = "tr_feednotice";
    /**
     * The notice's own id lives in a column separate from the autoincrement _id row key. Nothing
     * in the schema keeps it unique, so the same id can appear in several rows.
     */
    public static final String FEED_NOTICE_COLUMN_ID = "id";
    public static final String FEED_NOTICE_COLUMN_APP_PAGE_TYPE = "app_page_type";
    /**
     * Created as INTEGER DEFAULT 0, as is the display date, so a row inserted without these
     * columns reads 0 for both.
     */
    public static final String FEED_NOTICE_COLUMN_DISPALY = "is_display";
    public static final String FEED_NOTICE_COLUMN_DISPALY_DATE = "display_date";
    public static final String FEED_NOTICE_COLUMN_FEED_NOTICE_TYPE = "feed_notice_type";
    public static final String FEED_NOTICE_COLUMN_GENERIC = "generic";
    public static final String FEED_NOTICE_COLUMN_IMAGE_URL = "image_url";
    public static final String FEED_NOTICE_COLUMN_INICATE_NUMBER = "indicate_number";
    /**
     * A REAL column defaulting to 0, the only floating-point column in this schema.
     */
    public static final String FEED_NOTICE_COLUMN_PROBABILITY = "probability";
    public static final String FEED_NOTICE_COLUMN_SUGGESTED_POSTION = "suggested_position";
    public static final String FEED_NOTICE_COLUMN_REPEAT_INTERVAL = "repeat_interval";
    /**
     * Like indicate_number and repeat_interval, this column defaults to 0 when an insert leaves it
     * out.
     */
    public static final String FEED_NOTICE_COLUMN_IMPRESIION_COUNTS = "impression_counts";

    // topics (TopicDBManager)
    public static final String TOPIC_TABLE_NAME = "tr_topic";

    // server app config, key/value (AppConfigDBManager, TaAppConfigHackManager)
    public static final String APP_CONFIG_TABLE_NAME = "tr_appconfig";
    /**
     * Shared column names. key and value are used by tr_appconfig, tr_initdatautility and
     * tr_tempasset; json is used by the single-JSON tables and by JsonRowDBManager.insertJson and
     * readJson. The CREATE statements quote key and value so SQLite reads them as column names,
     * and queries that name them quote them the same way.
     */
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_JSON = "json";

    // api config (ApiConfigDBManager)
    public static final String API_CONFIG_TABLE_NAME = "tr_apiconfig";

    // start-up utility values, key/value (InitializationDataUtilityDBManager)
    public static final String INIT_DATA_UTILITY_TABLE_NAME = "tr_initdatautility";

    // perks and status levels, one JSON each (PerkDataDBManager, StatusLevelDBManager)
    public static final String PERK_DATA_TABLE_NAME = "tr_perkdata";
    public static final String STATUS_LEVEL_TABLE_NAME = "tr_statuslevel";

    // habit tags (HabitTagDBManager)
    public static final String HABIT_TAG_TABLE_NAME = "tr_habittag";

    // current user (UserInfoDBManager)
    public static final String USER_INFO_TABLE_NAME = "tr_userinfo";

    // asset parts waiting for upload (TempAssetDBManager)
    public static final String TEMP_ASSET_TABLE_NAME = "tr_tempasset";
    /**
     * localid groups the parts of one upload. TempAssetDBManager saves, reads and deletes by this
     * column.
     */
    public static final String TEMP_ASSET_COLUMN_LOCALID = "localid";
    public static final String TEMP_ASSET_COLUMN_CONTENT_TYPE = "contenttype";

    // assets waiting for deletion (TempAssetDelDBManager)
    public static final String TEMP_ASSET_DEL_TABLE_NAME = "tr_tempassetdel";
    /**
     * Both are plain INTEGER columns with no default, so a row saved without one reads NULL there.
     */
    public static final String TEMP_ASSET_DEL_COLUMN_ASSETID = "assetid";
    public static final String TEMP_ASSET_DEL_COLUMN_TIPID = "tipid";

    // comments and records waiting for upload (TempCommontDBManager)
    public static final String TEMP_COMMONT_TABLE_NAME = "tr_tempcommont";
    /**
     * localid and types are INTEGER columns stored next to a json text in tr_tempcommont.
     */
    public static final String TEMP_COMMONT_COLUMN_LOCALID = "localid";
    public static final String TEMP_COMMONT_COLUMN_TYPES = "types";

    // help-out draft (TempHelpOutDBManager)
    public static final String TEMP_HELPOUT_TABLE_NAME = "tr_temphelpout";
    /**
     * Also used by tr_tiprecord. tr_temptip spells the same column name as a literal inside its
     * CREATE statement.
     */
    public static final String COLUMN_RECORD_GENERATED_TIME = "recordGeneratedTime";

    // cached tips (TipRecordDBManager)
    public static final String TIP_RECORD_TABLE_NAME = "tr_tiprecord";
    /**
     * identifier is INTEGER with no default, while cached and updatedTime default to 0 when an
     * insert leaves them out.
     */
    public static final String TIP_RECORD_COLUMN_IDENTIFIER = "identifier";
    public static final String TIP_RECORD_COLUMN_CACHED = "cached";
    public static final String TIP_RECORD_COLUMN_INTEREST = "interest";
    public static final String TIP_RECORD_COLUMN_UPDATED_TIME = "updatedTime";

    /**
     * Run in this order on a new database and again after every upgrade. IF NOT EXISTS makes a
     * second run skip any table that already exists, so an edited statement only reaches existing
     * installs once DB_VERSION is raised. tr_temptip keys its rows on id, while every other table
     * uses _id.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS " + TEMP_TIP_TABLE_NAME
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, recordGeneratedTime INTEGER)",
            "CREATE TABLE IF NOT EXISTS " + TEMP_TIP_MEDIA_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TEMP_TIP_MEDIA_COLUMN_JSON + " TEXT, "
                    + TEMP_TIP_MEDIA_COLUMN_CREATEDTIME + " INTEGER)",
            "CREATE TABLE IF NOT EXISTS " + HELPOUT_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, helpoutid INTEGER, json TEXT)",
            "CREATE TABLE IF NOT EXISTS " + FEED_NOTICE_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FEED_NOTICE_COLUMN_ID + " INTEGER, "
                    + FEED_NOTICE_COLUMN_APP_PAGE_TYPE + " TEXT, "
                    + FEED_NOTICE_COLUMN_DISPALY + " INTEGER DEFAULT 0, "
                    + FEED_NOTICE_COLUMN_DISPALY_DATE + " INTEGER DEFAULT 0, "
                    + FEED_NOTICE_COLUMN_FEED_NOTICE_TYPE + " TEXT, "
                    + FEED_NOTICE_COLUMN_GENERIC + " TEXT, "
                    + FEED_NOTICE_COLUMN_IMAGE_URL + " TEXT, "
                    + FEED_NOTICE_COLUMN_INICATE_NUMBER + " INTEGER DEFAULT 0, "
                    + FEED_NOTICE_COLUMN_PROBABILITY + " REAL DEFAULT 0, "
                    + FEED_NOTICE_COLUMN_SUGGESTED_POSTION + " TEXT, "
                    + FEED_NOTICE_COLUMN_REPEAT_INTERVAL + " INTEGER DEFAULT 0, "
                    + FEED_NOTICE_COLUMN_IMPRESIION_COUNTS + " INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + TOPIC_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id INTEGER, shore_name TEXT, mail_url TEXT,"
                    + " thumbnail_url TEXT, parent_id INTEGER DEFAULT 0, is_miscellaneous INTEGER DEFAULT 0,"
                    + " is_my_interest INTEGER DEFAULT 0, characters TEXT, is_hidden INTEGER DEFAULT 0,"
                    + " topic_type INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + APP_CONFIG_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, \"key\" TEXT, \"value\" TEXT)",
            "CREATE TABLE IF NOT EXISTS " + API_CONFIG_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS " + INIT_DATA_UTILITY_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, \"key\" TEXT, \"value\" TEXT)",
            "CREATE TABLE IF NOT EXISTS " + PERK_DATA_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS " + STATUS_LEVEL_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS " + HABIT_TAG_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS " + USER_INFO_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)",
            "CREATE TABLE IF NOT EXISTS " + TEMP_ASSET_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TEMP_ASSET_COLUMN_LOCALID + " INTEGER,"
                    + " \"key\" TEXT, \"value\" TEXT, " + TEMP_ASSET_COLUMN_CONTENT_TYPE + " TEXT)",
            "CREATE TABLE IF NOT EXISTS " + TEMP_ASSET_DEL_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TEMP_ASSET_DEL_COLUMN_ASSETID + " INTEGER, "
                    + TEMP_ASSET_DEL_COLUMN_TIPID + " INTEGER)",
            "CREATE TABLE IF NOT EXISTS " + TEMP_COMMONT_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TEMP_COMMONT_COLUMN_LOCALID + " INTEGER, "
                    + TEMP_COMMONT_COLUMN_TYPES + " INTEGER, json TEXT)",
            "CREATE TABLE IF NOT EXISTS " + TEMP_HELPOUT_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, " + COLUMN_RECORD_GENERATED_TIME + " INTEGER)",
            "CREATE TABLE IF NOT EXISTS " + TIP_RECORD_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TIP_RECORD_COLUMN_IDENTIFIER + " INTEGER, json TEXT, "
                    + TIP_RECORD_COLUMN_CACHED + " INTEGER DEFAULT 0, " + TIP_RECORD_COLUMN_INTEREST + " TEXT, "
                    + TIP_RECORD_COLUMN_UPDATED_TIME + " INTEGER DEFAULT 0, " + COLUMN_RECORD_GENERATED_TIME + " INTEGER)",
    };

    /**
     * Every table onUpgrade drops before recreating. A table that is in CREATE_TABLES but missing
     * here would keep its old columns and rows across upgrades, because its CREATE is then
     * skipped.
     */
    public static final String[] ALL_TABLES = {
            TEMP_TIP_TABLE_NAME, TEMP_TIP_MEDIA_TABLE_NAME, HELPOUT_TABLE_NAME, FEED_NOTICE_TABLE_NAME,
            TOPIC_TABLE_NAME, APP_CONFIG_TABLE_NAME, API_CONFIG_TABLE_NAME, INIT_DATA_UTILITY_TABLE_NAME,
            PERK_DATA_TABLE_NAME, STATUS_LEVEL_TABLE_NAME, HABIT_TAG_TABLE_NAME, USER_INFO_TABLE_NAME,
            TEMP_ASSET_TABLE_NAME, TEMP_ASSET_DEL_TABLE_NAME, TEMP_COMMONT_TABLE_NAME, TEMP_HELPOUT_TABLE_NAME,
            TIP_RECORD_TABLE_NAME,
    };
}

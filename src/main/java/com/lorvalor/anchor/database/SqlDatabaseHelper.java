/*
 * Defines the SQLite schema of the app's local store as string constants and builds it through
 * Android's SQLiteOpenHelper. Table and column name constants feed the CREATE TABLE strings, and
 * classes such as StockAvailabilityCRUD read the same constants to build their queries, so a name
 * changed here changes both the schema and every query that uses it. getInstance hands out one
 * shared helper per process. The framework calls onCreate for a new database file and onUpgrade
 * when the stored version is below DB_VER, and both run the same twenty CREATE statements.
 */
package com.lorvalor.anchor.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared instance set lazily by getInstance; it is built once and reused, so DB_NAME and
     * DB_VER are read only at that first construction.
     */
    public static SqlDatabaseHelper sInstance;
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
     * devices whose database carries a lower number, which is the only path shown here for an
     * installed app to gain new tables.
     */
    public static int DB_VER = 8;
    /**
     * File name of the database in the app's database directory; a different name opens a
     * separate, empty database rather than renaming the existing one.
     */
    public static String DB_NAME = "anch_sa.db";

    /**
     * Table names, used both in the CREATE strings below and by the CRUD classes in their queries.
     */
    public static String TBL_LOCATION = "tbl_location";
    public static String TBL_USERS = "tbl_users";
    public static String TBL_IMGS = "tbl_imgs";
    public static String TBL_OUTLET = "tbl_outlet";
    public static String TBL_PRODUCTS = "tbl_products";
    public static String TBL_SKUS = "tbl_skus";
    public static String TBL_COMPANIES = "tbl_companies";
    public static String TBL_SUB_OUTLET = "tbl_suboutlet";
    public static String TBL_REGION = "tbl_region";
    public static String TBL_OUTLET_TYPE = "tbl_outlet_type";
    public static String TBL_GIVEAWAY = "tbl_giveaway";
    public static String TBL_CAMPAIGNS = "tbl_campaigns";
    public static String TBL_MARKETS = "tbl_markets";
    public static String TBL_RELATIONSHIP = "tbl_relationship";
    public static String TBL_CALENDAR = "tbl_calendar";
    public static String TBL_CHECK_IN = "tbl_checkin";
    public static String TBL_CALENDAR_ALL = "tbl_calendar_all";
    public static String TBL_FCM = "tbl_fcm";
    public static String TBL_SHORT_EXPIRIES = "tbl_expiries";
    public static String TBL_STOCK_AVAILABILITY = "tbl_stock_availability";

    public static String TIME_STAMP ="timestamp";
    /**
     * These strings are the stored column names; because onUpgrade never alters an existing table,
     * changing one here leaves queries pointing at a column that older databases do not have.
     */
    public static String LAT = "latidude";
    public static String LONG = "longitude";
    public static String IMG_TYPE = "type";
    public static String IMG_CUSTOMERID = "customerid";
    public static String IMG_LOCATION = "imgpath";
    public static String IMG_SESSION = "imgSession";
    public static String IMG_STATUS = "imgStatus";

    // TABLE USERS COLUMNS
    public static String USER_NAME = "user_name";
    public static String USER_PHONE = "user_phone";
    public static String USER_EMAIL = "user_email";
    public static String USER_ID= "user_id";
    public static String COMPANY_ID= "company_id";
    /**
     * USER_TYPE and IMG_TYPE share the name type, and several ID constants further down share id;
     * that is valid because each sits in a different table, but the constants cannot be swapped
     * between tables.
     */
    public static String USER_TYPE = "type";
    public static String USER_API_TOKEN = "apitoken";
    public static String USER_ACCESS_TOKEN = "accesstoken";


    //TBL OUTLET COLUMNS
    public static String OUTLET_ID = "outletid";
    public static String OUTLET_NAME = "outletname";
    public static String OUTLET_ROUTE = "outletroute";


    //TBL PRODUCTS COLUMNS
    public static String PRODUCT_ID = "product_id";
    public static String PRODUCT_NAME = "product_name";
    public static String PRODUCT_COMPANY = "product_company";
    public static String PRODUCT_REGION = "product";

    //TBL SKUS COLUMNS
    public static String SKU_ID = "sku_id";
    public static String SKU_NAME = "sku_name";
    /**
     * Same string as PRODUCT_ID, so SKU rows carry the product key under the same column name the
     * products table uses.
     */
    public static String SKU_PRODUCT_ID = "product_id";

    //TBL COMPANIES COLUMNS
    public static String COMPANY_NAME = "company_name";

    //TBL SUB OUTLET COLUMNS
    public static String SUB_OUTLET_ID = "sub_outletid";
    public static String SUB_OUTLET_NAME = "sub_outletname";

    //TBL REGION COLUMNS
    public static String REGION_ID = "regid";
    public static String REGION_NAME = "regname";

    //TBL OUTLET TYPE COLUMNS
    public static String OUTLET_TYPE_ID = "id";
    public static String OUTLET_TYPE_NAME = "name";

    //TBL GIVEAWAY COLUMNS
    public static String GIVEAWAY_ID = "id";
    public static String GIVEAWAY_NAME = "name";

    //TBL CAMPAIGNS COLUMNS
    public static String CAMPAIGN_ID = "campaign_id";
    public static String CAMPAIGN_NAME = "campaign_name";

    //TBL MARKETS COLUMNS
    public static String MARKET_ID = "id";
    public static String MARKET_NAME = "name";


    //TBL RELATIONSHIP COLUMNS
    public static String RELATIONSHIP_NAME = "relationship_name";

    //TBL CALENDAR COLUMNS
    public static String CAL_OUTLET_ID = "cal_outlet_id";
    public static String CAL_OUTLET_NAME= "cal_outlet_name";
    public static String CAL_REGION_ID = "cal_reg_id";
    public static String CAL_REGION_NAME = "cal_reg_name";
    public static String DAY = "day";
    public static String CAL_ROUTE_ID = "cal_route_id";
    public static String CAL_ROUTE_NAME = "cal_route_name";

    //TBL CHECK IN COLUMNS
    public static String CHECK_IN_ID = "id";

    //TBL CALENDAR_ALL Columns
    public static String CAL_ALL_DAY = "day";
    public static String CAL_ALL_REGION = "regname";
    public static String CAL_ALL_ROUTE = "route";
    public static String CAL_ALL_OUTLET = "outlet";

    //TBL FCM columns
    public static String FCM_TOKEN = "token";
    public static String FCM_STATUS = "status";


    //TBL SHORT_EXPIRIES COLUMNS
    public static String SHORT_EXP_PRODUCT_ID ="pid";
    public static String SHORT_EXP_PRODUCT_NAME = "pname";
    public static String SHORT_EXP_SKU_ID ="skuid";
    public static String SHORT_EXP_SKU_NAME = "skuname";

    //TBL STOCK AVAILABILITY COLUMNS
    public static String STOCK_AVAILABILITY_PRODUCT_ID ="pid";
    public static String STOCK_AVAILABILITY_PRODUCT_NAME = "pname";
    public static String STOCK_AVAILABILITY_SKU_ID ="skuid";
    public static String STOCK_AVAILABILITY_SKU_NAME = "skuname";


    /**
     * Static fields initialise in textual order, so every name constant above must stay declared
     * before the CREATE strings that concatenate it, or it would be read as null and the SQL would
     * contain the word null. The strings are built once at class load, so reassigning a public
     * name constant later does not change them. Apart from each table's AUTOINCREMENT key every
     * column is TEXT, IDs and coordinates included, so comparisons on them are string comparisons.
     */
    public static String CREATE_TBL_USERS = "CREATE TABLE " + TBL_USERS + " (app_user_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + USER_NAME + " TEXT ,"+USER_PHONE+" TEXT , "+USER_EMAIL+" TEXT , "+USER_ID+" TEXT  , "+COMPANY_ID+" TEXT  , " +
            USER_TYPE +" TEXT , "+USER_API_TOKEN+" TEXT , "+USER_ACCESS_TOKEN+" TEXT )";

    public static String CREATE_TBL_LOCATIONS = "CREATE TABLE " + TBL_LOCATION + " (app_location_id INTEGER PRIMARY KEY AUTOINCREMENT , "
           +LAT+" TEXT , "+LONG+" TEXT  , "+TIME_STAMP+" TEXT )";


    /**
     * Key column names only need to be unique within a table, so reusing app_location_id here, or
     * app_sku_id and app_reg_id below, causes no clash.
     */
    public static String CREATE_TBL_IMGS = "CREATE TABLE " + TBL_IMGS + " (app_location_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            +IMG_TYPE+" TEXT , "+IMG_CUSTOMERID+" TEXT  , "+IMG_LOCATION+" TEXT , "+IMG_SESSION+" TEXT  , "+IMG_STATUS+" TEXT )";


    public static String CREATE_TBL_OUTLET = "CREATE TABLE " + TBL_OUTLET + " (app_plan_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + OUTLET_ID + " TEXT , " + OUTLET_NAME + " TEXT  , " + OUTLET_ROUTE + " TEXT )";

    public static String CREATE_TBL_PRODUCTS = "CREATE TABLE " + TBL_PRODUCTS + " (app_product_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + PRODUCT_ID + " TEXT , " + PRODUCT_NAME + " TEXT , " + PRODUCT_COMPANY + " TEXT , " + PRODUCT_REGION + " TEXT )";

    public static String CREATE_TBL_SKUS = "CREATE TABLE " + TBL_SKUS + " (app_sku_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + SKU_ID + " TEXT , " + SKU_NAME + " TEXT  , " + SKU_PRODUCT_ID + " TEXT )";

    public static String CREATE_TBL_COMPANIES = "CREATE TABLE " + TBL_COMPANIES + " (app_sku_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + COMPANY_ID + " TEXT , " + COMPANY_NAME + " TEXT )";

    public static String CREATE_TBL_SUBOUTLET = "CREATE TABLE " + TBL_SUB_OUTLET + " (app_sku_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + SUB_OUTLET_ID + " TEXT , " + SUB_OUTLET_NAME + " TEXT , " + OUTLET_ID + " TEXT  )";

    public static String CREATE_TBL_REGION = "CREATE TABLE " + TBL_REGION + " (app_reg_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + REGION_ID + " TEXT , " + REGION_NAME + " TEXT  )";

    public static String CREATE_TBL_OUTLET_TYPE = "CREATE TABLE " + TBL_OUTLET_TYPE + " (app_reg_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + OUTLET_TYPE_ID + " TEXT , " + OUTLET_TYPE_NAME + " TEXT  )";

    public static String CREATE_TBL_GIVEAWAY = "CREATE TABLE " + TBL_GIVEAWAY + " (app_giveaway_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + GIVEAWAY_ID + " TEXT , " + GIVEAWAY_NAME + " TEXT  )";

    public static String CREATE_TBL_CAMPAIGNS = "CREATE TABLE " + TBL_CAMPAIGNS + " (app_campaign_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + CAMPAIGN_ID + " TEXT , " + CAMPAIGN_NAME + " TEXT  )";

    /**
     * Markets carry REGION_ID, the same regid column name the region table uses.
     */
    public static String CREATE_TBL_MARKETS = "CREATE TABLE " + TBL_MARKETS + " (app_market_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + MARKET_ID + " TEXT , " + REGION_ID +" TEXT , "+ MARKET_NAME + " TEXT )";

    public static String CREATE_TBL_RELATIONSHIP = "CREATE TABLE " + TBL_RELATIONSHIP + " (app_relationship_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + RELATIONSHIP_NAME + " TEXT)";

    public static String CREATE_TBL_CALENDAR = "CREATE TABLE " + TBL_CALENDAR + " ( app_cal_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + CAL_OUTLET_ID + " TEXT , " + CAL_OUTLET_NAME + " TEXT , "+ CAL_REGION_ID +" TEXT , "+
            CAL_REGION_NAME +" TEXT  , "+DAY+" TEXT  , "+CAL_ROUTE_ID+" TEXT   , "
            +CAL_ROUTE_NAME+" TEXT )";

    public static String CREATE_TBL_CHECK_IN = "CREATE TABLE "+ TBL_CHECK_IN + " (app_check_in_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + CHECK_IN_ID + " TEXT)";
    public static String CREATE_TBL_CAL_ALL = "CREATE TABLE "+ TBL_CALENDAR_ALL + " (app_cal_all_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + CAL_ALL_DAY +" TEXT , "+CAL_ALL_REGION+" TEXT , "+CAL_ALL_ROUTE+" TEXT , "+CAL_ALL_OUTLET+" TEXT )";

    public static String CREATE_TBL_FCM = "CREATE TABLE " + TBL_FCM + " (app_fcm_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + FCM_TOKEN + " TEXT  , "  + FCM_STATUS + " TEXT )";

    /**
     * The short-expiry and stock-availability tables use the same four column names, so a query
     * written for one reads the other by swapping only the table name.
     */
    public static String CREATE_TBL_SHORT_EXPIRIES = "CREATE TABLE " + TBL_SHORT_EXPIRIES + " (app_short_ex_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + SHORT_EXP_PRODUCT_ID + " TEXT , " + SHORT_EXP_PRODUCT_NAME + " TEXT , " + SHORT_EXP_SKU_ID +
            " TEXT , " + SHORT_EXP_SKU_NAME + " TEXT )";

    public static String CREATE_TBL_STOCK_AVAILABILITY = "CREATE TABLE " + TBL_STOCK_AVAILABILITY + " (app_stock_availability_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + STOCK_AVAILABILITY_PRODUCT_ID + " TEXT , " + STOCK_AVAILABILITY_PRODUCT_NAME + " TEXT , " + STOCK_AVAILABILITY_SKU_ID +
            " TEXT , " + STOCK_AVAILABILITY_SKU_NAME + " TEXT )";



    /**
     * SQLiteOpenHelper opens the file lazily; no table exists until the first getReadableDatabase
     * or getWritableDatabase call triggers onCreate or onUpgrade.
     */
    public SqlDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    /**
     * synchronized stops two threads from each building a helper on the first call; the
     * application context is stored instead of the caller's, so the long-lived helper does not
     * keep an Activity alive.
     */
    public static synchronized SqlDatabaseHelper getInstance(Context context){
        if (sInstance ==  null){
            sInstance = new SqlDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The framework calls this only when the database file has no schema yet, inside a transaction
     * it opens itself.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // CALL SQLITE SYNTAX TO CREATE TABLES
       try {
            // All twenty statements share one try, so the first one that throws skips every later
            // table; those missing tables are created only by a later onUpgrade, which runs each
            // statement on its own.
            db.execSQL(CREATE_TBL_USERS);
            db.execSQL(CREATE_TBL_LOCATIONS);
            db.execSQL(CREATE_TBL_IMGS);
            db.execSQL(CREATE_TBL_OUTLET);
            db.execSQL(CREATE_TBL_PRODUCTS);
            db.execSQL(CREATE_TBL_SKUS);
            db.execSQL(CREATE_TBL_COMPANIES);
            db.execSQL(CREATE_TBL_SUBOUTLET);
            db.execSQL(CREATE_TBL_REGION);
           db.execSQL(CREATE_TBL_CAMPAIGNS);
           db.execSQL(CREATE_TBL_MARKETS);
           db.execSQL(CREATE_TBL_GIVEAWAY);
           db.execSQL(CREATE_TBL_RELATIONSHIP);
           db.execSQL(CREATE_TBL_CALENDAR);
           db.execSQL(CREATE_TBL_CHECK_IN);
           db.execSQL(CREATE_TBL_CAL_ALL);
           db.execSQL(CREATE_TBL_OUTLET_TYPE);
           db.execSQL(CREATE_TBL_FCM);
           db.execSQL(CREATE_TBL_SHORT_EXPIRIES);
           db.execSQL(CREATE_TBL_STOCK_AVAILABILITY);
        }catch (SQLException e){
            // The exception is swallowed, so onCreate returns normally and the framework commits
            // and records the new version even if some tables were not created.
            Log.d("SQL_ERROR_ONCREATE", e.getMessage().toString());
        }    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase, whatever oldVersion is, runs every create on its own, so a table
        // that already exists is skipped and each missing one is still created. Existing tables
        // are left unchanged.
        if (newVersion > oldVersion){
            // Same twenty statements in the same order as onCreate; a new table must be added to
            // both lists, or fresh installs and upgraded installs end up with different schemas.
            // Example: a device going from 7 to 8 gets an error for each table it already has and
            // creates only the absent ones.
            for (String create : new String[]{CREATE_TBL_USERS, CREATE_TBL_LOCATIONS, CREATE_TBL_IMGS, CREATE_TBL_OUTLET,
                    CREATE_TBL_PRODUCTS, CREATE_TBL_SKUS, CREATE_TBL_COMPANIES, CREATE_TBL_SUBOUTLET, CREATE_TBL_REGION,
                    CREATE_TBL_CAMPAIGNS, CREATE_TBL_MARKETS, CREATE_TBL_GIVEAWAY, CREATE_TBL_RELATIONSHIP,
                    CREATE_TBL_CALENDAR, CREATE_TBL_CHECK_IN, CREATE_TBL_CAL_ALL, CREATE_TBL_OUTLET_TYPE,
                    CREATE_TBL_FCM, CREATE_TBL_SHORT_EXPIRIES, CREATE_TBL_STOCK_AVAILABILITY}) {
                // Each statement has its own try, so the error for a table that already exists is
                // logged and the loop moves on to the next one.
                try {
                    db.execSQL(create);
                }catch (SQLException e){
                    Log.d("SQL_ERROR_ONCREATE", e.getMessage().toString());
                }
            }
        }
    }
}

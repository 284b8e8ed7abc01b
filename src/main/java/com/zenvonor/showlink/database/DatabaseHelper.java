/*
 * Creates, upgrades, clears and exports the app's SQLite database through ORMLite, with one table
 * per entity class in ALL_TABLES. onCreate builds any missing tables and installs a trigger that
 * removes a lead's LEAD_ITEM rows when the lead is deleted. onUpgrade applies schema steps chosen
 * by the old version number and finishes by calling onCreate again, so new tables and the trigger
 * are always in place afterwards. The static members copy the live database file into the app's
 * external "databases" folder and attach that copy to an email intent for support.
 */
package com.zenvonor.showlink.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BadgeKeyDelimiter;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.CustomFieldRec;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.LeadItem;
import com.zenvonor.showlink.entities.Salesperson;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "ShowLinkDB";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 22;

    private final Context context;

    /**
     * Runs before each LEAD row is deleted and removes every LEAD_ITEM row whose GUID matches the
     * deleted lead's GUID. Because of IF NOT EXISTS, an existing trigger with the same name is
     * kept unchanged rather than redefined.
     */
    private static final String ON_DELETE_LEAD_TRIGGER =
            "CREATE TRIGGER IF NOT EXISTS ON_DELETE_LEAD BEFORE DELETE ON LEAD FOR EACH ROW BEGIN DELETE " +
                    "FROM LEAD_ITEM WHERE GUID = OLD.GUID; END;";

    /**
     * Dropping the trigger first lets the next onCreate install the current definition instead of
     * keeping an older one under the same name.
     */
    private static final String DROP_OLD_ON_DELETE_LEAD_TRIGGER = "DROP TRIGGER IF EXISTS ON_DELETE_LEAD; ";

    /**
     * Order here is the order in which onCreate creates the tables and clearAllTables empties
     * them.
     */
    private static final Class[] ALL_TABLES = {Item.class, Salesperson.class, BasicShow.class, Lead.class, LeadItem.class,
            BadgeKeyDelimiter.class, CustomFieldRec.class};

    public DatabaseHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {

            // Also reached from onUpgrade, so every step here must be repeatable on a database
            // that already has the tables and the trigger.
            debugInformation("onCreate");

            for (Class entityClass : ALL_TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, entityClass);
            }
            sqLiteDatabase.execSQL(ON_DELETE_LEAD_TRIGGER);
        } catch (Exception e) {
            debugError("Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            debugInformation("onUpgrade");
            // Each block runs only when the stored version is older than its step, and the blocks
            // run in ascending order. An install at version 7, for example, passes through every
            // block except the oldVersion == 17 one.
            if (oldVersion < 8) {
                addTextColumn(database, "LEAD", "Suffix");
                addNumericColumn(database, "LEAD", "ProspectRating");
                // Must come after ProspectRating exists, because the update writes to that column.
                updateProspectRatingField();
            }

            if (oldVersion < 9) {
                addTextColumn(database, "LEAD", "LastScanTimeStamp");
            }

            if (oldVersion < 12) {
                addTextColumn(database, "LEAD", "ScanDeviceID");
            }

            if (oldVersion < 15) {
                addTextColumn(database, "LEAD", "PPAINum");
                addNumericColumn(database, "LEAD", "VerifiedDistributor");
            }

            // Rebuild all tables, keeping the data of the columns that still exist.
            if (oldVersion < 17) {
                database.execSQL(DROP_OLD_ON_DELETE_LEAD_TRIGGER);
                addNumericColumn(database, "CUSTOM_FIELD_REC", "KioskMode");
                addNumericColumn(database, "CUSTOM_FIELD_REC", "KioskModeRqd");

                // These are SQL table names rather than entity classes. After onCreate,
                // restoreTable looks each one up by name, so they must match the names the
                // entities create.
                final String[] TABLES = {"ITEM", "BADGEKEY_DELIMITER", "LEAD", "SHOW_INFO", "LEAD_ITEM", "SALESPERSON", "CUSTOM_FIELD_REC"};
                for (String table : TABLES) {
                    backupTable(database, table);
                }
                // Recreates every dropped table with the current schema, and re-adds the trigger
                // dropped above, before any data is copied back.
                this.onCreate(database, connectionSource);
                for (String table : TABLES) {
                    restoreTable(database, table);
                }

                // A database older than 16 gets only the date rewrite, while one at exactly 16
                // gets only the LEAD_ITEM GUID fill.
                if (oldVersion < 16) {
                    updateLeadDates(database);
                } else {
                    updateLeadItemId(database);
                }

            }

            // A version 17 database skipped the rebuild, so only its trigger is dropped here. The
            // final onCreate then reinstalls it.
            if (oldVersion == 17) {
                database.execSQL(DROP_OLD_ON_DELETE_LEAD_TRIGGER);
            }

            if (oldVersion < 19) {
                addNumericColumn(database, "SHOW_INFO", "Enabled");
            }

            if (oldVersion < 20) {
                addColumn(database, "LEAD", "LastSyncTimeStamp", SQLiteType.DATE);
            }

            if (oldVersion < 21) {
                addTextColumn(database, "LEAD", "CustomerInfo");
            }

            if (oldVersion < 22) {
                addNumericColumn(database, "LEAD", "PersonID");
                addTextColumn(database, "LEAD", "LoginID");
                addNumericColumn(database, "LEAD", "BizCardImageID");
            }

            // Adds any table or trigger that the steps above did not create. The IF NOT EXISTS
            // forms make this a no-op for objects that are already present.
            this.onCreate(database, connectionSource);
        } catch (Exception e) {
            // As in onCreate, a failure is thrown on, so the upgrade's transaction is rolled back
            // and the version stays for the next open to upgrade again.
            debugError("Can't upgrade database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes all rows but keeps the schema. An error is logged and not rethrown, so tables
     * cleared before the failure stay empty and the later ones keep their rows.
     */
    public void clearAllTables() {
        try {
            debugInformation("clearAllTables");
            for (Class entityClass : ALL_TABLES) {
                TableUtils.clearTable(this.connectionSource, entityClass);
            }
        } catch (Exception sqle) {
            debugError("Can't clear tables", sqle);
        }
    }

    /**
     * Empties only the given entity's table. A SQLException is logged and swallowed, so callers
     * get no signal that the table may still hold rows.
     */
    public void clearTable(Class entityClass) {
        try {
            debugInformation("clearEntity");
            TableUtils.clearTable(this.connectionSource, entityClass);
        } catch (SQLException e) {
            debugError("Can't clear table", e);
        }
    }

    /**
     * The temporary copy lives only on this connection and keeps the rows while the original table
     * is dropped, so onCreate can rebuild it.
     */
    private static void backupTable(SQLiteDatabase database, String tableName) {
        database.execSQL(String.format("CREATE TEMPORARY TABLE IF NOT EXISTS %1$s_backup AS SELECT * FROM %1$s;", tableName));
        database.execSQL(String.format("DROP TABLE %1$s;", tableName));
    }

    /**
     * Copies back only the columns that both the backup and the rebuilt table have. Dropped
     * columns are discarded and new columns take their defaults. DISTINCT together with INSERT OR
     * IGNORE skips duplicate rows and rows that break the new constraints. When the backup is
     * missing, getColumns returns nothing and no copy or drop is attempted.
     */
    private static void restoreTable(SQLiteDatabase database, String tableName) {
        // Get the list of columns in the old table
        ArrayList<String> columns = getColumns(database, tableName + "_backup");
        // Restrict the set of columns to the ones that are in the new table
        columns.retainAll(getColumns(database, tableName));
        // The guard also keeps getColumnsSeparatedByComma from being called with an empty list.
        if (!columns.isEmpty()) {
            // Copy over the data for those columns
            database.execSQL(String.format("INSERT OR IGNORE INTO %1$s (%2$s) SELECT DISTINCT %2$s FROM %1$s_backup;",
                    tableName, getColumnsSeparatedByComma(columns)));
            // Remove the old table
            database.execSQL(String.format("DROP TABLE %1$s_backup;", tableName));
        }
    }

    /**
     * Builds, for example, "A,B," from [A, B] and then removes the trailing comma to give "A,B".
     * On an empty list deleteCharAt(-1) would throw, so callers must pass at least one column.
     */
    private static String getColumnsSeparatedByComma(ArrayList<String> columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            sb.append(column).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private static ArrayList<String> getColumns(SQLiteDatabase database, String tableName) {
        ArrayList<String> columns = new ArrayList<String>();
        Cursor cursor = database.rawQuery("PRAGMA table_info('" + tableName + "')", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columns;
    }

    private static void addNumericColumn(SQLiteDatabase database, String tableName, String column) {
        addColumn(database, tableName, column, SQLiteType.NUMERIC);
    }

    private static void addTextColumn(SQLiteDatabase database, String tableName, String column) {
        addColumn(database, tableName, column, SQLiteType.TEXT);
    }

    /**
     * The constant's name is used directly as the SQL column type. getDefaultValue supplies the
     * literal for the DEFAULT clause, and an empty value means no DEFAULT is written.
     */
    enum SQLiteType {
        NUMERIC("0"),
        TEXT("\"\""),
        /**
         * The empty constructor value is never used because of the override. Existing rows instead
         * get the time of the upgrade in GMT, written in the same pattern that updateLeadDates
         * uses for LastScanTimeStamp.
         */
        DATE("") {
            @Override
            public String getDefaultValue() {
                Date currentDate = Util.getCurrentDateGMT();
                return "\"" + new SimpleDateFormat("MM/dd/yyyy h:mm:ss a zzz", Locale.ENGLISH).format(currentDate) + "\"";
            }
        };

        String defaultValue;

        SQLiteType(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * For example, addNumericColumn(db, "LEAD", "PersonID") runs "ALTER TABLE LEAD ADD COLUMN
     * PersonID NUMERIC DEFAULT 0;".
     */
    private static void addColumn(SQLiteDatabase database, String tableName, String column, SQLiteType type) {
        addColumn(database, tableName, column, type.name(), type.getDefaultValue());
    }

    private static void addColumn(SQLiteDatabase database, String tableName, String column, String type, String defaultValue) {
        try {
            // String.format ignores the fourth argument when the clause has no %4$s, so a null or
            // empty default produces a plain ADD COLUMN.
            database.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s %3$s" +
                            (defaultValue != null && !defaultValue.isEmpty() ? " DEFAULT %4$s;" : ";"),
                    tableName, column, type, defaultValue));
        } catch (Exception ex) {
            // The column may already exist; ignore.
        }
    }

    // Following code part is related to DB version 8 upgrade
    private void updateProspectRatingField() {
        try {
            // Goes through the ORMLite DAO rather than the raw database handed to onUpgrade. Any
            // failure is printed and not rethrown, so the upgrade carries on with ratings left at
            // their default of 0.
            Dao<Lead, String> dao = getDao(Lead.class);
            UpdateBuilder<Lead, String> builder = dao.updateBuilder();
            // Rows with HotLead equal to 1 get ProspectRating 5, and all other rows keep the
            // column default.
            builder.where().eq("HotLead", 1);
            builder.updateColumnValue("ProspectRating", 5);
            builder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateLeadDates(SQLiteDatabase database) {
        // Empty strings are turned into NULL first, so the UTC suffix and the reformat below skip
        // those rows.
        database.execSQL(String.format("update %1$s set %2$s = NULL where %2$s = '';", "LEAD", "EditTimeStamp"));
        database.execSQL(String.format("update %1$s set %2$s = NULL where %2$s = '';", "LEAD", "LastScanTimeStamp"));
        database.execSQL(String.format("update %1$s set %2$s = NULL where %2$s = '';", "LEAD", "ScanTimeStamp"));
        database.execSQL(String.format("update %1$s set %2$s = NULL where %2$s = '';", "LEAD", "FollowupDate"));

        // LastScanTimeStamp is left out of the suffixing because the loop below rewrites it into a
        // pattern that already includes a zone.
        database.execSQL(String.format("update %1$s set %2$s = %2$s || ' UTC' where %2$s NOT NULL;",
                "LEAD", "EditTimeStamp"));
        database.execSQL(String.format("update %1$s set %2$s = %2$s || ' UTC' where %2$s NOT NULL;",
                "LEAD", "ScanTimeStamp"));
        database.execSQL(String.format("update %1$s set %2$s = %2$s || ' UTC' where %2$s NOT NULL;",
                "LEAD", "FollowupDate"));

        SimpleDateFormat oldFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);
        SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a zzz", Locale.ENGLISH);
        // Each non-null value is parsed with the old pattern and written back in the new pattern.
        // The update matches on the old text, so all rows sharing a value change at once. A value
        // that fails to parse is left as it is.
        Cursor cursor = database.rawQuery(String.format("select * from %1$s where %2$s NOT NULL;", "LEAD", "LastScanTimeStamp"), null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String originalDate = cursor.getString(cursor.getColumnIndex("LastScanTimeStamp"));
            try {
                database.execSQL(String.format("update %1$s set %2$s = '%3$s' where %2$s == '%4$s';",
                        "LEAD", "LastScanTimeStamp", newFormat.format(oldFormat.parse(originalDate)), originalDate));
            } catch (Exception ex) {
            }
        }
        cursor.close();
    }

    private void updateLeadItemId(SQLiteDatabase database) {
        // For each LEAD_ITEM row whose LeadID matches a LEAD row, writes a row carrying that
        // lead's GUID. REPLACE deletes any existing row that conflicts on a unique key before
        // inserting.
        database.execSQL(String.format("replace into %1$s (%3$s) select %2$s.%3$s from %2$s " +
                        "inner join %1$s on %2$s.%4$s = %1$s.%4$s;", "LEAD_ITEM",
                "LEAD", "GUID", "LeadID"));
    }

    @Override
    public void close() {
        // The helper is closed first, and then the ORMLite connection source that wraps it.
        super.close();
        connectionSource.close();
    }

    private void debugInformation(String message) {
        Log.i(DatabaseHelper.class.getName(), message);
    }

    private void debugError(String message, Exception ex) {
        Log.e(DatabaseHelper.class.getName(), message, ex);
    }

    public static File getDatabaseFile() {
        // Points at the exported copy in external storage, not at the live database that
        // getDatabasePath returns.
        return new File(getDatabasesFileDir(), DATABASE_NAME + ".sqlite");
    }

    private static File getDatabasesFileDir() {
        return ScannerSettingsApplication.getAppContext().getExternalFilesDir("databases");
    }

    public static void deleteTemporalDatabase() {
        // Removes only the exported copy. The live database is not touched.
        getDatabaseFile().delete();
    }

    public static void sendDatabaseByEmail(Activity activity, int requestCode) {
        // Refreshes the copy first, so the attachment reflects the current data.
        copyDBToSDCard();
        Uri dbFileURI = Util.getFileUri(activity, getDatabaseFile());
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        uriList.add(dbFileURI);

        String loginNameUpper = User.getInstance().getLogin().toUpperCase();
        String subject = activity.getString(R.string.database_email_subject, loginNameUpper);
        Date firstInstallDate = new Date(Util.getAppFirstInstallTime(activity));
        Date lastUpdateDate = new Date(Util.getAppLastUpdateTime(activity));
        // The order of these arguments must match the placeholders in the database_email_text
        // resource.
        String text = activity.getString(R.string.database_email_text,
                loginNameUpper,
                "7.0.500",
                Global.getDeviceID(activity),
                Build.MODEL,
                Build.VERSION.RELEASE,
                Util.prepareDateForService(firstInstallDate),
                Util.prepareDateForService(lastUpdateDate),
                DataAccess.getInstance().getDatabaseStats()
        );

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("message/rfc822");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriList);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving mail app read the attached file through its content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(shareIntent, requestCode);
    }

    public static void copyDBToSDCard() {
        try {
            File sdcard = getDatabasesFileDir();
            sdcard.mkdirs();
            // Nothing is copied when the folder can't be written or the live file is missing. In
            // either case any earlier copy stays as it was.
            if (sdcard.canWrite()) {
                File currentDB = ScannerSettingsApplication.getAppContext().getDatabasePath(DATABASE_NAME);
                File backupDB = getDatabaseFile();
                // Check if current database file exists and copy data
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    // FileOutputStream truncates the previous copy, and transferFrom then writes
                    // the whole source from position 0.
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

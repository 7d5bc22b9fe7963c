/*
 * Keeps the app's local SQLite store, a file named Talk.db, with thirteen tables whose CREATE
 * statements and public column-name constants live here. open() builds the nested DatabaseHelper
 * and stores the writable handle in mDb, so open() must run before any other instance method and
 * close() ends the session. The first time the file is created, the helper runs every CREATE
 * statement. When DATABASE_VERSION rises, it rebuilds each table and copies across only the
 * columns the old and new layouts share. It uses getColumns and join for that copy.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Database
{
    /**
     * Log tag for the creation and upgrade messages. getColumns logs under the table name instead.
     */
    private static final String TAG = "DatabaseLog";

    // ========== NAME TABEL ========== //
    private static final String _1_TABLE_HistoryChat = "HistoryChat";
    /**
     * Table names stay private. The upgrade code pairs each one with its CREATE string, so a
     * renamed table needs both changed together.
     */
    private static final String _2_TABLE_MasterTeman = "MasterTeman";
    private static final String _3_TABLE_MasterDaftarPengguna = "MasterDaftarPengguna";
    private static final String _4_TABLE_PublicAccount = "PublicAccount";
    private static final String _5_TABLE_PublicAccountCustService = "PublicAccountCustService";
    private static final String _6_TABLE_MasterGrup = "MasterGrup";
    private static final String _7_TABLE_MasterPengguna = "MasterPengguna";
    private static final String _8_TABLE_DaftarLangganan = "DaftarLangganan";
    private static final String _9_TABLE_ACP = "ACP";
    private static final String _10_TABLE_Approval = "Approval";
    private static final String _11_TABLE_ELSASetting = "ELSASetting";
    private static final String _12_TABLE_Setting = "Setting";
    private static final String _13_TABLE_Draft = "Draft";


    // ========== FIELD _2_TABLE_MasterTeman ========== //
    public final static String MasterTeman_UserID        = "UserID";
    /**
     * Each column constant must match the spelling in the matching CREATE string. Callers build
     * queries from these names, and SQLite rejects a misspelled column at run time.
     */
    public final static String MasterTeman_Email         = "Email";
    public final static String MasterTeman_Nama          = "Nama";
    public final static String MasterTeman_StatusProfil  = "StatusProfil";
    public final static String MasterTeman_Foto          = "Foto";
    public final static String MasterTeman_Gender        = "Gender";
    public final static String MasterTeman_Alamat        = "Alamat";
    public final static String MasterTeman_Latitude      = "Latitude";
    public final static String MasterTeman_Longitude     = "Longitude";


    // ========== FIELD _3_TABLE_MasterDaftarPengguna ========== //
    public final static String MasterDaftarPengguna_UserID        = "UserID";
    /**
     * Same nine columns as MasterTeman, and the two tables are created from near-identical
     * statements. A change to one layout does not reach the other.
     */
    public final static String MasterDaftarPengguna_Email         = "Email";
    public final static String MasterDaftarPengguna_Nama          = "Nama";
    public final static String MasterDaftarPengguna_StatusProfil  = "StatusProfil";
    public final static String MasterDaftarPengguna_Foto          = "Foto";
    public final static String MasterDaftarPengguna_Gender        = "Gender";
    public final static String MasterDaftarPengguna_Alamat        = "Alamat";
    public final static String MasterDaftarPengguna_Latitude      = "Latitude";
    public final static String MasterDaftarPengguna_Longitude     = "Longitude";

    // ========== FIELD _4_TABLE_PublicAccount ========== //
    public final static String PublicAccount_KodeAccount       = "KodeAccount";
    /**
     * JumlahCustService is the only integer column in PublicAccount. The rest are varchar.
     */
    public final static String PublicAccount_NamaAccount       = "NamaAccount";
    public final static String PublicAccount_KodeCompany       = "KodeCompany";
    public final static String PublicAccount_OwnerID           = "OwnerID";
    public final static String PublicAccount_Foto              = "Foto";
    public final static String PublicAccount_JumlahCustService = "JumlahCustService";

    // ========== FIELD _5_TABLE_PublicAccountCustService ========== //
    public final static String PublicAccountCustService_KodeCompany = "KodeCompany";

    // ========== FIELD _6_TABLE_MasterGrup ========== //
    public final static String MasterGrup_KodeGrup  = "KodeGrup";
    public final static String MasterGrup_NamaGrup  = "NamaGrup";
    public final static String MasterGrup_Deskripsi = "Deskripsi";
    public final static String MasterGrup_Foto      = "Foto";
    public final static String MasterGrup_OwnerID   = "OwnerID";

    // ========== FIELD _7_TABLE_MasterPengguna ========== //
    public final static String MasterPengguna_UserID       = "UserID";
    public final static String MasterPengguna_Email        = "Email";
    public final static String MasterPengguna_Password     = "Password";
    public final static String MasterPengguna_Nama         = "Nama";
    public final static String MasterPengguna_StatusProfil = "StatusProfil";
    public final static String MasterPengguna_Foto         = "Foto";
    public final static String MasterPengguna_Gender       = "Gender";
    public final static String MasterPengguna_Alamat       = "Alamat";
    public final static String MasterPengguna_Latitude     = "Latitude";
    public final static String MasterPengguna_Longitude    = "Longitude";
    public final static String MasterPengguna_Pendidikan   = "Pendidikan";
    public final static String MasterPengguna_Pekerjaan    = "Pekerjaan";

    // ========== FIELD _8_TABLE_DaftarLangganan ========== //
    public final static String DaftarLangganan_Langganan = "Langganan";

    // ========== FIELD _9_TABLE_ACP ========== //
    public final static String ACP_KodeACP        = "KodeACP";
    /**
     * CreateDateText is stored as varchar, so any ordering on it is text ordering, not date
     * ordering.
     */
    public final static String ACP_SourceID       = "SourceID";
    public final static String ACP_DestinationID  = "DestinationID";
    public final static String ACP_Tipe           = "Tipe";
    public final static String ACP_Deskripsi      = "Deskripsi";
    public final static String ACP_Paket          = "Paket";
    public final static String ACP_Status         = "Status";
    public final static String ACP_CreateDateText = "CreateDateText";
    public final static String ACP_Aksi           = "Aksi";

    // ========== FIELD _10_TABLE_Approval ========== //
    public final static String Approval_KodeApproval       = "KodeApproval";
    /**
     * Message and Keterangan default to '' in the CREATE statement. A row inserted without them
     * reads back as an empty string rather than null.
     */
    public final static String Approval_Kodenota           = "Kodenota";
    public final static String Approval_SourceID           = "SourceID";
    public final static String Approval_DestinationID      = "DestinationID";
    public final static String Approval_Modul              = "Modul";
    public final static String Approval_Message            = "Message";
    public final static String Approval_GroupToAuthorize   = "GroupToAuthorize";
    public final static String Approval_AuthorizedBy       = "AuthorizedBy";
    public final static String Approval_AuthorizedDate     = "AuthorizedDate";
    public final static String Approval_CreateDateText     = "CreateDateText";
    public final static String Approval_CreateBy           = "CreateBy";
    public final static String Approval_Keterangan         = "Keterangan";
    public final static String Approval_Aksi               = "Aksi";
    public final static String Approval_IsUpdate           = "IsUpdate";

    // ========== FIELD _11_TABLE_ELSASetting ========== //
    public final static String ELSASetting_User                = "User";
    /**
     * Column order here follows the CREATE statement. Index-based reads such as tes_select depend
     * on that order, not on these constants.
     */
    public final static String ELSASetting_Network             = "Network";
    public final static String ELSASetting_Instance            = "Instance";
    public final static String ELSASetting_Database            = "Database";
    public final static String ELSASetting_UserLogin           = "UserLogin";
    public final static String ELSASetting_PassLogin           = "PassLogin";
    public final static String ELSASetting_ID                  = "ID";
    public final static String ELSASetting_SQLUserLogin        = "SQLUserLogin";
    public final static String ELSASetting_SQLPassLogin        = "SQLPassLogin";
    public final static String ELSASetting_DateEnableKirimSMS  = "DateEnableKirimSMS";

    // ========== FIELD _12_TABLE_Setting ========== //
    public final static String Setting_IP              = "IP";
    /**
     * Setting has no key column, so each insert adds a new row. delete_AllTabelSetting empties it.
     */
    public final static String Setting_Port            = "Port";
    public final static String Setting_DB              = "DB";
    public final static String Setting_Instance        = "Instance";
    public final static String Setting_User            = "User";
    public final static String Setting_Password        = "Password";

    // ========== FIELD _13_TABLE_Draft ========== //
    public final static String Draft_UserID      = "UserID";
    /**
     * Draft has no primary key either, so nothing stops two drafts for the same UserID,
     * KodeCompany and KodeGrup.
     */
    public final static String Draft_KodeCompany = "KodeCompany";
    public final static String Draft_KodeGrup    = "KodeGrup";
    public final static String Draft_IsiDraft    = "IsiDraft";


    // ========== CREATE TABEL ========== //
    private static final String CREATE_TABLE_MasterTeman
            = "create table IF NOT EXISTS MasterTeman (UserID varchar primary key, Email varchar, Nama varchar, StatusProfil varchar, Foto varchar, Gender varchar, Alamat varchar, Latitude float, Longitude float);";

    /**
     * Every statement uses IF NOT EXISTS. replaceDataToNewTable depends on that, because it runs
     * the same string once on a possibly existing table and again after the rename.
     */
    private static final String CREATE_TABLE_MasterDaftarPengguna
            = "create table IF NOT EXISTS MasterDaftarPengguna (UserID varchar primary key, Email varchar, Nama varchar, StatusProfil varchar, Foto varchar, Gender varchar, Alamat varchar, Latitude float, Longitude float);";

    private static final String CREATE_TABLE_PublicAccount
            = "create table IF NOT EXISTS PublicAccount (KodeAccount varchar primary key, NamaAccount varchar, KodeCompany varchar, OwnerID varchar, Foto varchar, JumlahCustService integer);";

    private static final String CREATE_TABLE_PublicAccountCustService
            = "create table IF NOT EXISTS PublicAccountCustService (KodeCompany varchar primary key); ";

    private static final String CREATE_TABLE_MasterGrup
            = "create table IF NOT EXISTS MasterGrup (KodeGrup varchar primary key, NamaGrup varchar, Deskripsi varchar, Foto varchar, OwnerID varchar);";

    private static final String CREATE_TABLE_DaftarLangganan
            = "create table IF NOT EXISTS DaftarLangganan (Langganan varchar primary key); ";

    /**
     * HistoryChat has no column constants in this class, so code that reads or writes it must
     * spell its columns out itself. CreateDate and the other datetime columns sit beside a
     * separate CreateDateText varchar.
     */
    private static final String CREATE_TABLE_HistoryChat
            = "create table IF NOT EXISTS HistoryChat (KodeChat varchar primary key, SourceID varchar, DestinationID varchar, Pesan varchar, Status varchar, DeliveredTime datetime, ReadTime datetime, CreateDate datetime, CreateDateText varchar, KodeIMG varchar, Caption varchar, KodeFILE varchar,Ekstensi varchar,KodeCompany varchar,KodeGrup varchar,KodePrivat varchar,AksiP2P varchar,Path varchar,PathFinal varchar,Progress integer,StatusProgres varchar,IsSenderP2P BOOLEAN,IsClickedAksi BOOLEAN,IsFinishedDownload BOOLEAN,IsRead BOOLEAN,Tipe varchar,Nama varchar);";

    private static final String CREATE_TABLE_MasterPengguna
            = "create table IF NOT EXISTS MasterPengguna (UserID varchar primary key, Email varchar, Password varchar, Nama varchar, StatusProfil varchar, Foto varchar, Gender varchar, Alamat varchar, Latitude float, Longitude float, Pendidikan varchar, Pekerjaan varchar);";

    private static final String CREATE_TABLE_ACP
            = "create table IF NOT EXISTS ACP (KodeACP varchar primary key, SourceID varchar, DestinationID varchar, Tipe varchar, Deskripsi varchar, Paket varchar, Status varchar, CreateDateText varchar, Aksi varchar);";

    private static final String CREATE_TABLE_Approval
            = "create table IF NOT EXISTS Approval (KodeApproval varchar primary key, Kodenota varchar, SourceID varchar, DestinationID varchar, Modul varchar, Message varchar DEFAULT '', GroupToAuthorize varchar, AuthorizedBy varchar, AuthorizedDate varchar, CreateDateText varchar, CreateBy varchar, Keterangan varchar DEFAULT '', Aksi varchar, IsUpdate BOOLEAN);";

    /**
     * ID is the primary key with a default. An insert that leaves out ID gets that default, and a
     * second such insert conflicts with the first on the key.
     */
    private static final String CREATE_TABLE_ELSASetting
            = "create table IF NOT EXISTS ELSASetting (User varchar, Network varchar, Instance varchar, Database varchar, UserLogin varchar, PassLogin varchar, ID varchar primary key DEFAULT 'ELSA01', SQLUserLogin varchar, SQLPassLogin varchar, DateEnableKirimSMS varchar);";

    /**
     * Positional layout: IP is index 0 and Port is index 1. tes_select reads index 1.
     */
    private static final String CREATE_TABLE_Setting
            = "create table IF NOT EXISTS Setting (IP varchar, Port varchar, DB varchar, Instance varchar, User varchar, Password varchar);";

    private static final String CREATE_TABLE_Draft
            = "create table IF NOT EXISTS Draft (UserID varchar, KodeCompany varchar, KodeGrup varchar, IsiDraft varchar);";


    /**
     * File name handed to SQLiteOpenHelper. Changing it makes the app open a new, empty database
     * file instead of the existing one.
     */
    public static final String DATABASE_NAME = "Talk.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A higher value here
     * triggers onUpgrade on the next open, which rebuilds all thirteen tables.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Context passed to each new DatabaseHelper in open().
     */
    private final Context mCtx;

    /**
     * Null until open() runs. close() delegates to it.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Public so callers can run their own queries. It is null before open(), so every method that
     * touches it needs open() first.
     */
    public SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * A null CursorFactory means the default cursors are used.
         */
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Called by SQLiteOpenHelper only when the file has no schema version yet. It creates all
         * thirteen tables in one pass. The log line prints only the HistoryChat statement.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Log.i(TAG, "Creating DataBase: " + CREATE_TABLE_HistoryChat);
            db.execSQL(CREATE_TABLE_HistoryChat);
            db.execSQL(CREATE_TABLE_MasterTeman);
            db.execSQL(CREATE_TABLE_MasterDaftarPengguna);
            db.execSQL(CREATE_TABLE_PublicAccount);
            db.execSQL(CREATE_TABLE_PublicAccountCustService);
            db.execSQL(CREATE_TABLE_MasterGrup);
            db.execSQL(CREATE_TABLE_MasterPengguna);
            db.execSQL(CREATE_TABLE_DaftarLangganan);
            db.execSQL(CREATE_TABLE_ACP);
            db.execSQL(CREATE_TABLE_Approval);
            db.execSQL(CREATE_TABLE_ELSASetting);
            db.execSQL(CREATE_TABLE_Setting);
            db.execSQL(CREATE_TABLE_Draft);
        }

        // Rebuilds the table from tableString and copies over the columns shared with the old one
        private static void replaceDataToNewTable(SQLiteDatabase db, String tableName, String tableString)
        {
            // Makes sure the table exists before its columns are read. A table that an older
            // version never had is created empty here, so the rename below has something to
            // rename.
            db.execSQL(tableString);

            // Snapshot of the current column names, taken before the rename changes which table
            // the name points to.
            List<String> columns = Database.getColumns(db, tableName);

            // The old data survives under temp_<name> while a fresh table is built under the
            // original name. A leftover table with that temp name would make this rename fail.
            String backupTable = "ALTER TABLE " + tableName + " RENAME TO temp_" + tableName;
            db.execSQL(backupTable);

            // The table name is now free, so IF NOT EXISTS actually creates the new layout this
            // time.
            db.execSQL(tableString);

            // Keeps only the columns present in both layouts. Example: old [UserID, Email, Nama,
            // Extra] and new [UserID, Email, Nama, Foto] give [UserID, Email, Nama]. Extra's data
            // is dropped, and Foto is null in the copied rows, or its DEFAULT where one is
            // declared.
            columns.retainAll(Database.getColumns(db, tableName));

            // The same list is used on both sides of INSERT ... SELECT, so values line up by name
            // rather than by position. Example: "UserID,Email,Nama".
            String cols = Database.join(columns, ",");
            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tableName, cols, cols, tableName));

            // Runs only after the copy succeeds. Rows from temp that were not copied are lost
            // here.
            String dropTable = "DROP TABLE temp_" + tableName;
            db.execSQL(dropTable);
        }

        /**
         * oldVersion and newVersion are only logged. Every table is rebuilt on any upgrade,
         * whatever versions lie between.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion );

            // Each call is independent, so the order of these calls does not matter for the data.
            // Adding a table means adding its CREATE string here and in onCreate.
            replaceDataToNewTable(db, _1_TABLE_HistoryChat, CREATE_TABLE_HistoryChat);
            replaceDataToNewTable(db, _2_TABLE_MasterTeman, CREATE_TABLE_MasterTeman);
            replaceDataToNewTable(db, _3_TABLE_MasterDaftarPengguna, CREATE_TABLE_MasterDaftarPengguna);
            replaceDataToNewTable(db, _4_TABLE_PublicAccount, CREATE_TABLE_PublicAccount);
            replaceDataToNewTable(db, _5_TABLE_PublicAccountCustService, CREATE_TABLE_PublicAccountCustService);
            replaceDataToNewTable(db, _6_TABLE_MasterGrup, CREATE_TABLE_MasterGrup);
            replaceDataToNewTable(db, _7_TABLE_MasterPengguna, CREATE_TABLE_MasterPengguna);
            replaceDataToNewTable(db, _8_TABLE_DaftarLangganan, CREATE_TABLE_DaftarLangganan);
            replaceDataToNewTable(db, _9_TABLE_ACP, CREATE_TABLE_ACP);
            replaceDataToNewTable(db, _10_TABLE_Approval, CREATE_TABLE_Approval);
            replaceDataToNewTable(db, _11_TABLE_ELSASetting, CREATE_TABLE_ELSASetting);
            replaceDataToNewTable(db, _12_TABLE_Setting, CREATE_TABLE_Setting);
            replaceDataToNewTable(db, _13_TABLE_Draft, CREATE_TABLE_Draft);
        }
    }

    /**
     * Only stores the context. No database is opened until open() is called.
     */
    public Database(Context ctx)
    {
        this.mCtx = ctx;
    }

    /**
     * Returns column 1 (Port, by the CREATE order) of the last row of Setting, because the loop
     * overwrites isi on every row. An empty table returns "".
     */
    public String tes_select()
    {
        String isi = "";
        String query = "select * from " + _12_TABLE_Setting;
        // Requires open() to have run, since mDb is assigned only there.
        Cursor cur = mDb.rawQuery(query, null);
        if (cur != null)
        {
            while (cur.moveToNext())
            {
                isi = cur.getString(1);
            }
            cur.close();
        }
        return isi;
    }

    /**
     * Returns the column names of a table, or null if the query throws. A missing table is one
     * case that throws.
     */
    private static List<String> getColumns(SQLiteDatabase db, String tableName)
    {
        List<String> ar = null;
        Cursor c = null;
        try
        {
            // LIMIT 1 keeps the read small. Column names come from the statement's result set, not
            // its rows, so an empty table still reports all its columns.
            c = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (c != null)
            {
                // Copied into an ArrayList because Arrays.asList gives a fixed-size list, and
                // replaceDataToNewTable calls retainAll, which removes elements.
                ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        }
        catch (Exception e)
        {
            // The exception is logged and swallowed, so the caller sees only the null return.
            Log.e(tableName, e.getMessage() + e);
            e.printStackTrace();
        }
        finally
        {
            // Closes the cursor on both the success and the failure path.
            if (c != null)
            {
                c.close();
            }
        }
        return ar;
    }

    /**
     * Joins names with the delimiter between items only. Example: [A, B, C] with "," gives
     * "A,B,C". A one-item list gives just "A", and an empty list gives "".
     */
    private static String join(List<String> list, String delimiter)
    {
        StringBuilder buf = new StringBuilder();
        int num = list.size();
        // The separator goes before every item except the first, so there is no trailing
        // delimiter.
        for (int i = 0; i < num; i++) {
            if (i != 0)
                buf.append(delimiter);
            buf.append(list.get(i));
        }
        return buf.toString();
    }

    /**
     * Opens the database, creating or upgrading it if needed.
     *
     * @return this, allowing the call to be chained
     * @throws SQLException if the database could be neither opened nor created
     */
    public Database open() throws SQLException
    {
        // Each call builds a new helper, so one open() should be matched by one close().
        mDbHelper = new DatabaseHelper(mCtx);
        // This is the point where SQLiteOpenHelper runs onCreate or onUpgrade if the file needs
        // it, so a slow upgrade blocks the caller here.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * True while the handle from open() is still open. Calling it before open() fails because mDb
     * is still null.
     */
    public boolean isBuka()
    {
        boolean stat = false;
        if(mDb.isOpen())
        {
            stat = true;
        }

        return stat;
    }

    /**
     * The exact inverse of isBuka. It turns true after close(), because closing the helper closes
     * the database mDb refers to.
     */
    public boolean isTutup()
    {
        boolean stat = false;
        if(!mDb.isOpen())
        {
            stat = true;
        }

        return stat;
    }

    /**
     * mDb is not cleared here, so after close() it still refers to a closed database. Reopen with
     * open() before using it again.
     */
    public void close()
    {
        mDbHelper.close();
    }

    /**
     * Removes every row from Setting. It goes through rawQuery rather than execSQL, which is why
     * the cursor steps below are needed.
     */
    public void delete_AllTabelSetting()
    {
        String hapus = "delete from " + _12_TABLE_Setting;
        // rawQuery does not run the statement until the cursor is moved, so the moveToFirst call
        // below is what carries out the delete.
        Cursor xcur = mDb.rawQuery(hapus, null);
        xcur.moveToFirst();
        xcur.close();
    }
}

package com.bt.mnie.mx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseWrapper extends SQLiteOpenHelper {

  public static final String TAG = "com.bt.mnie.mx";

  //Variables.
  private static DataBaseWrapper instance = null;
  private String DB_PATH = "";
  private static String DB_NAME = "dbupdate.sqlite";
  private SQLiteDatabase myDataBase;
  private Context myContext;

  public DataBaseWrapper(Context context) {
    // The value of 1 still has to be set through even though we are hard coding the upgrade mechanism
    super(context, DB_NAME, null, 1);
    DB_PATH = context.getDatabasePath(DB_NAME).getPath();
    Log.d(TAG, "DB Wrapper database directory: " + DB_PATH);
    this.myContext = context;
  }

  public static DataBaseWrapper getInstance(Context context) {
    if (instance == null && context != null) {
      instance = new DataBaseWrapper(context);
    }
    return instance;
  }

  /**
   * Creates an empty database on the system and rewrites it with your own database.
   */
  public void createDataBase() throws IOException {
    close();
    Log.d(TAG, "DbWrapper gettingReadableData, this will either create a new database, or open an existing one");
    getReadableDatabase();

    //See if we need to delete the existing database
    if (updateExists()) {
      deleteDatabase();
    }

    //What do we need to do if we have a bad database (e.g. closed when reading).
    if (WiFiTableExists()) {
      Log.d(TAG, "DbWrapper called to replicate SSID database, WiFiData exists, no need to copy the data");
    } else {
      try {
        if (!checkDataBase()) {
          Log.e(TAG, "The database adaptor believes that the database exists, but we can't find the file!");
        }
        copyDataBase();        // copy the db from local storage to the app.
      } catch (IOException e) {
        throw new Error("Error copying database. The application requires this database to run\r\n" + e.getMessage());
      }
    }
  }

  /**
   * Check if the database already exists to avoid re-copying the file each time you open the application
   *
   * @return true if it exists, false if it doesn't
   */
  private boolean checkDataBase() {

    SQLiteDatabase checkDB = null;
    boolean closeDb = false;

    try {

      checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
      closeDb = true;

    } catch (SQLiteException e) {
      //ok, we expect this to fail, thrown here means that the database doesn't exist, not that it has a problem.
      Log.i(TAG, "The database file doesn't exist : \r\n" + e.getMessage());
    } finally {
      if (closeDb) {
        checkDB.close();
      }
    }
    return checkDB != null;
  }

  /**
   * Checks the existence of the WiFiData table
   *
   * @return True if it does exist.
   */
  private boolean WiFiTableExists() {
    boolean res = false;
    SQLiteAdapter db = null;

    try {
      db = new SQLiteAdapter(myContext);
      db.openToRead();
      res = db.checkTableExists();
      db.close();

    } catch (SQLiteException e) {
      Log.i(TAG, "Unable to check the table exists: \r\n" + e.getLocalizedMessage());
    }
    finally {
      if (db != null) {
        db.close();
      }
    }
    return res;
  }

  /**
   * Finds out if the value stored for the database, is the same as the running version
   *
   * @return True if an update (delete) will be required due to a version discrepancy
   */
  private boolean updateExists() {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
    String sessionDbVersion = prefs.getString(myContext.getString(R.string.pref_currentDBVersion), "None");
    String appVersion = "failed";

    try {
      appVersion = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName
          + " (" + myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode + ")";
    }
    catch (PackageManager.NameNotFoundException e) {
      // Not able to check the version number
    }
    return !sessionDbVersion.equals(appVersion);
  }

  private void deleteDatabase() {
    myContext.deleteDatabase(DB_NAME);
  }

  /**
   * Copies your database from your local assets-folder to the just created empty database in the
   * system folder, from where it can be accessed and handled.
   * This is done by transferring byte stream.
   **/
  private void copyDataBase()
      throws IOException {

    Log.d(TAG, "Attempting to Copy the DataBase");

    //Open your local db as the input stream
    InputStream myInput = myContext.getAssets().open(DB_NAME);

    // Path to the just created empty db
    String outFileName = DB_PATH;

    Log.d(TAG, "Copying the database to " + outFileName);

    //Open the empty db as the output stream
    OutputStream myOutput = new FileOutputStream(outFileName);

    //transfer bytes from the input file to the output file
    byte[] buffer = new byte[1024];
    int length;
    while ((length = myInput.read(buffer)) > 0) {
      myOutput.write(buffer, 0, length);
    }

    //Close the streams
    myOutput.flush();
    myOutput.close();
    myInput.close();

    Log.d(TAG, "CopyDataBase complete");

    // If the above has worked, update the current version number
    String appVersion;
    try {
      appVersion = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName
          + " (" + myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode + ")";

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(myContext.getString(R.string.pref_currentDBVersion), appVersion);
      editor.commit();
    }
    catch (PackageManager.NameNotFoundException e) {
      Log.d(TAG, "Failed to update the session value for the DB, DB will be installed again on next SQL request.");
    }
  }

  public void openDataBase()
      throws SQLException {
    //Open the database
    String myPath = DB_PATH;
    Log.d(TAG, "Opening database: " + myPath);
    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
  }

  @Override
  public void finalize()
      throws Throwable {
    if (DataBaseWrapper.instance != null)
      DataBaseWrapper.instance.close();
    if (myDataBase != null)
      myDataBase.close();
    myContext = null;
    super.finalize();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.d(TAG, "DatabaseWrapper onCreate");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d(TAG, "Trying to upgrade the DatabaseWrapper, this should only be called if a new version is detected");
  }
}

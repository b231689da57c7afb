/*
 * Keeps a driver's pickup work on the device in SQLite: login rows, reason codes, pickup locations
 * and the CAF records assigned to each location, plus a log table. A caller constructs the class,
 * calls open() to get the writable database, and calls close() when done; every other method reads
 * the database field that open() sets. Public methods synchronize on the shared static lockName,
 * run their work in a transaction and hand off to private ContentValues builders and cursor
 * readers. Server location lists are merged by saveLocations, later passes mark CAFs updated ('Y')
 * through saveCafs or delete them, and the static inserted flag reports whether a merge added any
 * row.
 */
package com.zenlerio.jio.retailercafpickup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;
import com.zenlerio.jio.retailercafpickup.model.LoginOutputModel;
import com.zenlerio.jio.retailercafpickup.model.LoginOutputModel.ReasonModel;

import java.util.ArrayList;

/**
 * Wraps one SQLiteDatabase per instance; instances share only lockName and the inserted flag, so
 * work from several instances is serialized by the same monitor.
 */
public class RetailerCafPickupDatabase{
	
	private static final String DATABASE_NAME = "Retailer_CAF_Pickup_Database";
	/**
	 * Compared against 4 in DatabaseHelper.onUpgrade; raising it sends every existing install down
	 * the table-dropping branch unless that method is changed with it.
	 */
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * Table names are used in queries, while the CREATE strings below spell the same names
	 * literally, so a rename must touch both places.
	 */
	private static final String DATABASE_TABLE_LOG = "log_table";
	private static final String DATABASE_TABLE_LOGIN = "login_table";
	private static final String DATABASE_TABLE_REASONS = "reason_details_table";
	private static final String DATABASE_TABLE_LOCATIONS = "pickuploc_table";
	private static final String DATABASE_TABLE_CAFS = "caf_details_table";
	
	/**
	 * Column constants must match the literal column names in the CREATE statements, because
	 * nothing builds the schema from these constants.
	 */
	private static final String KEY_REASON_ID = "reason_id";
	private static final String KEY_REASON_DESC = "reason_desc";
	
	private static final String COLUMN_FIELD_LOGIN_NAME = "userid";
	private static final String COLUMN_FIELD_PASSKEY = "passkey";
	private static final String COLUMN_FIELD_DRIVER_ID = "driver_id";
	private static final String COLUMN_FIELD_USER_NAME = "user_name";
	private static final String COLUMN_FIELD_LOGIN_DATE = "login_date";
	private static final String COLUMN_FIELD_REMEMBER_PASSKEY = "remember_passkey";
	
	/**
	 * The location driver and user columns scope every location query, so the same location code
	 * may exist once per driver and user pair.
	 */
	private static final String COLUMN_FIELD_LOCATION_CODE = "pickuploc_code";
	private static final String COLUMN_FIELD_LOCATION_DRIVER_ID = "pickuploc_driverid";
	private static final String COLUMN_FIELD_LOCATION_USER_ID = "pickuploc_userid";
	private static final String COLUMN_FIELD_LOCATION_NAME = "pickuploc_name";
	private static final String COLUMN_FIELD_LOCATION_TYPE = "pickuploc_loctype";
	private static final String COLUMN_FIELD_PICKUP_LATITUDE = "pickup_latitude";
	private static final String COLUMN_FIELD_PICKUP_LONGITUDE = "pickup_longitude";
	private static final String COLUMN_FIELD_ADDRESS = "address";
	private static final String COLUMN_FIELD_CONTACT = "contact";
	private static final String COLUMN_FIELD_CURRENT_LATITUDE = "current_latitude";
	private static final String COLUMN_FIELD_CURRENT_LONGITUDE = "current_longitude";
	/**
	 * Holds 'Y' for locations present in the latest server list; rows carried over from a version
	 * 3 database start as NULL until saveLocation sets them.
	 */
	private static final String COLUMN_FIELD_VISIBILITY_FLAG = "visibility_flag";
	
	/**
	 * CAF rows link to a location only through these three text columns (code, driver, user);
	 * there is no foreign key, so deleting a location never removes its CAFs on its own.
	 */
	private static final String COLUMN_FIELD_CAF_LOCATION_CODE = "caf_pickuploc_code";
	private static final String COLUMN_FIELD_CAF_DRIVER_ID = "caf_pickuploc_driverid";
	private static final String COLUMN_FIELD_CAF_USER_ID = "caf_pickuploc_userid";
	private static final String COLUMN_FIELD_CAF_NO = "caf_no";
	private static final String COLUMN_FIELD_CAF_TYPE = "caf_type";
	private static final String COLUMN_FIELD_CAF_ORDER_REFERENCE_NO = "caf_order_no";
	private static final String COLUMN_FIELD_CAF_ASSIGNED_DATE_TIME = "caf_assign_date";
	/**
	 * Filled from AppUtils.parseTimestamp of the assigned date string and used only as the sort
	 * key in getUpdatedLocationCodes; the schema defaults it to 0.
	 */
	private static final String COLUMN_FIELD_CAF_ASSIGNED_DATE_TIME_UNIX_TIME = "caf_assign_date_unixtime";
	private static final String COLUMN_FIELD_CAF_SCAN_DATE_TIME = "caf_scan_datetime";
	private static final String COLUMN_FIELD_CAF_SHORT_CAF_REASON = "short_caf_reason";
	/**
	 * Holds 'N' for CAFs stored from a server location list and 'Y' once saveCafs or updateCaf has
	 * written scan details.
	 */
	private static final String COLUMN_FIELD_CAF_UPDATED_FLAG = "caf_updated_flag";
	
	/**
	 * No table declares a primary key or unique constraint, so duplicates are kept out only by the
	 * hasLocation, hasCaf and update-then-insert checks in this class.
	 */
	private static final String CREATE_TABLE_LOG = "CREATE TABLE log_table (log_userId TEXT, log_service_method TEXT, log_url TEXT, log_request TEXT, log_response TEXT, log_date_time TEXT)";
	private static final String CREATE_TABLE_LOGIN = "CREATE TABLE login_table (userid TEXT, user_name TEXT, passkey TEXT, remember_passkey TEXT, driver_id TEXT, login_date TEXT)";
	private static final String CREATE_TABLE_REASONS = "CREATE TABLE reason_details_table (reason_id TEXT, reason_desc TEXT)";
	private static final String CREATE_TABLE_LOCATIONS = "CREATE TABLE pickuploc_table (pickuploc_code TEXT, pickuploc_driverid TEXT, pickuploc_userid TEXT, pickuploc_name TEXT, pickuploc_loctype TEXT, pickup_latitude TEXT, pickup_longitude TEXT, address TEXT, contact TEXT, current_latitude TEXT, current_longitude TEXT, visibility_flag TEXT)";
	/**
	 * Every CAF column is TEXT except the assigned Unix time, which is INTEGER so ORDER BY sorts
	 * it numerically.
	 */
	private static final String CREATE_TABLE_CAFS = "CREATE TABLE caf_details_table (caf_pickuploc_code TEXT, caf_pickuploc_driverid TEXT, caf_pickuploc_userid TEXT, caf_no TEXT, caf_type TEXT, caf_order_no TEXT, caf_assign_date TEXT, caf_assign_date_unixtime INTEGER DEFAULT 0, short_caf_reason TEXT, caf_scan_datetime TEXT, caf_updated_flag TEXT)";
	/**
	 * Run only by onUpgrade when moving a version 3 or older database to version 4; SQLite fills
	 * the new column with NULL for rows that already exist.
	 */
	private static final String ADD_COLUMN_VISIBILITY_FLAG = "ALTER TABLE pickuploc_table ADD COLUMN visibility_flag TEXT";
	
	private Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private final String databaseName = "RetailerCAFPickupDatabase";
	/**
	 * Used as the monitor for every synchronized block; it is a non-final static field, so it must
	 * keep pointing at one object or threads stop excluding each other.
	 */
	public static String lockName = "dbLock";
	/**
	 * Static, so one value is shared by all instances: saveLocations resets it and insertLocation
	 * and insertCaf set it when SQLite returns a positive row id.
	 */
	private static boolean inserted = false;
	
	/**
	 * Only stores the context; the database file is not touched until open() is called.
	 */
	public RetailerCafPickupDatabase(Context context) {
		
		// With a null context the application context from CAFApplicationData is used, so callers
		// without an Activity can still build the helper.
		if(context != null){
			this.context = context;
		}else{
			this.context = CAFApplicationData.getAppContext();
		}
	}
	
	/**
	 * Builds a fresh helper on every call; getWritableDatabase creates the file and runs onCreate
	 * or onUpgrade the first time, so schema work happens here under the lock.
	 */
	public RetailerCafPickupDatabase open() throws SQLException {
		synchronized (RetailerCafPickupDatabase.lockName) {
			dbHelper = new DatabaseHelper(context);
			database = dbHelper.getWritableDatabase();
			return this;
		}
		
	}

	/**
	 * Requires a prior open(), because dbHelper is assigned only there; closing the helper also
	 * closes the database that the database field points to.
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Clears login, reason, location and CAF tables but leaves the log table, and runs without the
	 * lock or a transaction.
	 */
	public void deleteAll(){
		database.execSQL("delete from " + DATABASE_TABLE_LOGIN);
		database.execSQL("delete from " + DATABASE_TABLE_REASONS);
		database.execSQL("delete from " + DATABASE_TABLE_LOCATIONS);
		database.execSQL("delete from " + DATABASE_TABLE_CAFS);
	}
	
	public void deleteReasons(){
		database.execSQL("delete from " + DATABASE_TABLE_REASONS);
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the row rather than throwing.
	 */
	private long insertReason(ReasonModel reason) {
		return database.insert(DATABASE_TABLE_REASONS, null, reasonValues(reason));
	}
	
	/**
	 * 
	 * @Description: Insert reasons to database
	 *
	 * @param reasons List of reasons
	 */
	public void saveReasons(final ArrayList<ReasonModel> reasons){
		// All reasons go in one transaction; saveReason swallows per-row failures, so a bad reason
		// is skipped and the rest still commit, while a null list throws before commit and rolls
		// back.
		synchronized (RetailerCafPickupDatabase.lockName) {
			database.beginTransaction();	
			try {
				for (final ReasonModel reason : reasons) {
					saveReason(reason);
				} 
				database.setTransactionSuccessful();
			} finally {		
				database.endTransaction();
			}
		}
	}
	
	/**
	 * 
	 * @Description: Insert reason to database
	 *
	 * @param reason
	 */
	public void saveReason(final ReasonModel reason) {

		// Catches everything so one failed insert cannot abort the surrounding batch in
		// saveReasons.
		try{			
			insertReason(reason);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**	  
	   * @Description:  Values for getting reasons
	   *
	   * @param reason
	   * @return
	   */
	private ContentValues reasonValues(ReasonModel reason) {

		ContentValues values = new ContentValues();
		// getCodeId and getCodeDesc go straight into the two text columns; null values are stored
		// as NULL.
		values.put(KEY_REASON_ID, reason.getCodeId());
		values.put(KEY_REASON_DESC, reason.getCodeDesc());		
		return values;
	}
	
	/**	  
	   * @Description:  Columns used in reasons table
	   *
	   * @return
	   */
	private String[] reasonColumns() {
		return new String[] { KEY_REASON_ID, 
				KEY_REASON_DESC};
	}
	
	
	/**	  
	   * @Description: Get reasons from database
	   *
	   * @return List of reasons
	   */
	public ArrayList<ReasonModel>  getReasons() {		  
		synchronized (RetailerCafPickupDatabase.lockName) {
			// No selection or ordering, so reasons come back in whatever order SQLite stores them.
			Cursor cursor = database.query(DATABASE_TABLE_REASONS, reasonColumns(), null, null, null, null, null);
			return readReasons(cursor);
		}
	}
	
	/**	  
	   * @Description: Read reasons from cursor
	   *
	   * @param cursor
	   * @return List of reasons
	   */
	private ArrayList<ReasonModel> readReasons(final Cursor cursor) {
		
		// Always returns a list, empty when the table has no rows.
		final ArrayList<ReasonModel> reasons = new ArrayList<ReasonModel>();
		
		// Reads run inside a transaction here as in the other readers; the cursor is closed in
		// finally before the transaction ends, so it never leaks even if a getter throws.
		database.beginTransaction();
		
		try {
			
			final int iReasonId = cursor.getColumnIndex(KEY_REASON_ID);
			final int iReasonDesc = cursor.getColumnIndex(KEY_REASON_DESC);
			
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

				// ReasonModel is an inner class of LoginOutputModel, so a throwaway outer instance
				// is needed just to construct each reason.
				final LoginOutputModel outputModel = new LoginOutputModel();
				final ReasonModel reason = outputModel.new ReasonModel();

				reason.setCodeId(cursor.getString(iReasonId));
				reason.setCodeDesc(cursor.getString(iReasonDesc));
				
				reasons.add(reason);
			}			
			database.setTransactionSuccessful();			
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.endTransaction();
		}
		
		return reasons;
	}
	
	/**	  
	   * @Description: Insert or update login information as per the row
	   *
	   * @param inputModel
	   * @param driverId
	   * @param loginDate
	   */
	public void saveLogin(final LoginInputModel inputModel, final  String driverId, final String loginDate){

		// Acts as an upsert keyed on userid: the update runs first and a new row is inserted only
		// when it matched no row, all in one transaction.
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			database.beginTransaction();
			try {
				final int rows = updateLogin(inputModel, driverId, loginDate);
				if(rows == 0){
					// insert login info into database
					insertLogin(inputModel, driverId, loginDate);
				}
				database.setTransactionSuccessful();
			} catch (final Exception e) {
				// An exception skips setTransactionSuccessful, so endTransaction rolls back both
				// the update and the insert attempt.
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}
	
	
	/**	  
	   * @Description: Update login information
	   *
	   * @param inputModel
	   * @param driverId
	   * @param loginDate
	   * @return
	   */
	public int updateLogin(LoginInputModel inputModel, String driverId, String loginDate){
		
		// Matches every row with this userid; because loginUpdateValues leaves out null fields, a
		// null passkey or date keeps whatever was stored before.
		return database.update(DATABASE_TABLE_LOGIN, loginUpdateValues(inputModel, driverId, loginDate), COLUMN_FIELD_LOGIN_NAME + " =?", 
						    				new String[] {inputModel.getUserName()});
	}
	
	
	/**	  
	   * @Description: Insert login information
	   *
	   * @param inputModel
	   * @param driverId
	   * @param loginDate
	   * @return
	   */
	private long insertLogin(LoginInputModel inputModel, String driverId, String loginDate) {
		
		// Returns the row id, or -1 if SQLite rejects the row.
		return database.insert(DATABASE_TABLE_LOGIN, null, loginInsertValues(inputModel, driverId, loginDate));
	}
	
	
	/**	  
	   * @Description: Return login information
	   *
	   * @param loginInputModel
	   * @return
	   */
	public LoginOutputModel getLogin(final LoginInputModel loginInputModel){
		
		synchronized (RetailerCafPickupDatabase.lockName) {
		
			// Selects all rows for the user name; readLogin turns them into one model.
			final Cursor cursor = database.query(DATABASE_TABLE_LOGIN, loginColumns(), 
											COLUMN_FIELD_LOGIN_NAME +"=?", 
											new String [] {loginInputModel.getUserName()}, 
											null, null, null);
			return readLogin(cursor);
		}
	}
	
	
	/**	  
	   * @Description: Get login update values
	   *
	   * @param loginInputModel
	   * @param driverId
	   * @param loginDate
	   * @return
	   */
	private ContentValues loginUpdateValues(final LoginInputModel loginInputModel, final  String driverId, final String loginDate) {
		
		// Puts only non-null fields, so the update overwrites just what the caller supplied;
		// user_name is never written here, only by loginInsertValues.
		final ContentValues values = new ContentValues();
		
		if(loginInputModel.getUserName() != null){
			values.put(COLUMN_FIELD_LOGIN_NAME, loginInputModel.getUserName());
		}
		if(loginInputModel.getPassKey() != null){
			values.put(COLUMN_FIELD_PASSKEY, loginInputModel.getPassKey());
		}
		
		if(driverId != null){
			values.put(COLUMN_FIELD_DRIVER_ID, driverId);
		}
		if(loginDate != null){
			values.put(COLUMN_FIELD_LOGIN_DATE, loginDate);
		}
		// remember_passkey is written only on update; a freshly inserted row has it NULL until a
		// later saveLogin updates it.
		if(loginInputModel.getRememberMe() != null){
			values.put(COLUMN_FIELD_REMEMBER_PASSKEY, loginInputModel.getRememberMe());
		}
		
		return values;
	}
	
	/**	  
	   * @Description: Login columns used in login table
	   *
	   * @return
	   */
	private String[] loginColumns() {
		
		return new String[] { COLUMN_FIELD_LOGIN_NAME, 
				COLUMN_FIELD_PASSKEY, 
				COLUMN_FIELD_DRIVER_ID, 
				COLUMN_FIELD_USER_NAME, 
				COLUMN_FIELD_LOGIN_DATE, 
				COLUMN_FIELD_REMEMBER_PASSKEY};
	}


	/**	  
	   * @Description: Read login from cursor
	   *
	   * @param cursor
	   * @return Login information
	   */
	@SuppressWarnings("deprecation")
	private LoginOutputModel readLogin(final Cursor cursor) {
		
		// Stays null when no row matches, which is how callers learn the user has no stored login.
		LoginOutputModel loginModel = null;
		
		database.beginTransaction();
		try {
			
			final int iUserId = cursor.getColumnIndex(COLUMN_FIELD_LOGIN_NAME);
			final int iPassKey = cursor.getColumnIndex(COLUMN_FIELD_PASSKEY);
			final int iUserName = cursor.getColumnIndex(COLUMN_FIELD_USER_NAME);
			final int iDriverID = cursor.getColumnIndex(COLUMN_FIELD_DRIVER_ID);
			final int iLoginDate = cursor.getColumnIndex(COLUMN_FIELD_LOGIN_DATE);
			final int iRememberPasskey = cursor.getColumnIndex(COLUMN_FIELD_REMEMBER_PASSKEY);
			
			// Each row replaces loginModel, so if several rows share the userid the last one the
			// cursor returns wins.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				
				loginModel = new LoginOutputModel();
				
				// NULL columns leave the matching model field at its default instead of calling
				// the setter with null.
				if (cursor.getString(iUserId) != null) {					
					loginModel.setUserId(cursor.getString(iUserId));
				}
				if (cursor.getString(iDriverID) != null) {
					loginModel.setDriverID(cursor.getString(iDriverID));
				}
				if (cursor.getString(iPassKey) != null) {
					loginModel.setPassKey(cursor.getString(iPassKey));
				}
				if (cursor.getString(iLoginDate) != null) {					
					loginModel.setLoginDate(cursor.getString(iLoginDate));				
				}			
				if (cursor.getString(iUserName) != null) {					
					loginModel.setUserName(cursor.getString(iUserName));
				}				
				if (cursor.getString(iRememberPasskey) != null) {
					loginModel.setRememberMe(cursor.getString(iRememberPasskey));
				}				
			}			
			database.setTransactionSuccessful();

		} catch (final Exception e) {
			// A read failure is only printed; the method then returns whatever model was built so
			// far, possibly null.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.endTransaction();
		}
		
		return loginModel;
	}
	
	/**	  
	   * @Description: Insert login information with current login date
	   *
	   * @param inputModel
	   * @param loginDate
	   */
	public void saveLoginWithDate(final LoginInputModel inputModel, final String loginDate){
		
		// Always inserts, with no update check and a null driver id, so calling it twice for one
		// user leaves two rows and readLogin then returns the later one.
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			database.beginTransaction();
			
			try {
				database.insert(DATABASE_TABLE_LOGIN, null, 
						loginInsertValues(inputModel, null, loginDate));
				
				database.setTransactionSuccessful();
				
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {		
				database.endTransaction();
			}
		}
	}
	
	
	/**	  
	   * @Description: Get login insert values
	   *
	   * @param loginInputModel
	   * @param driverId
	   * @param loginDate
	   * @return
	   */
	private ContentValues loginInsertValues(final LoginInputModel loginInputModel, final String driverId, final String loginDate) {
		
		// The user name is put even when null, unlike the other fields, which are skipped when
		// null so the columns stay NULL.
		final ContentValues values = new ContentValues();
		
		values.put(COLUMN_FIELD_LOGIN_NAME, loginInputModel.getUserName());  		 
		if(loginInputModel.getPassKey() != null){
			values.put(COLUMN_FIELD_PASSKEY, loginInputModel.getPassKey());
		}
		
		if (driverId != null) {
			values.put(COLUMN_FIELD_DRIVER_ID, driverId);
		}
		
		// getName fills user_name, the display name column, while getUserName fills the userid key
		// column.
		if (loginInputModel.getName() != null) {
			values.put(COLUMN_FIELD_USER_NAME, loginInputModel.getName());
		}
		
		if (loginDate != null) {
			values.put(COLUMN_FIELD_LOGIN_DATE, loginDate);
		}
		
		return values;
	}
		
	/**	  
	   * @Description: Clear passkey based on userid
	   *
	   * @param userId
	   */
	public void clearPasskey (String userId){
		
		// Sets only the passkey to NULL for that userid; user name, driver id, date and remember
		// flag are kept.
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			database.beginTransaction();
			try {
				database.update(DATABASE_TABLE_LOGIN, clearPasskeyValues(), COLUMN_FIELD_LOGIN_NAME	+ " =?", new String[] { userId });
				database.setTransactionSuccessful();
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {		
				database.endTransaction();
			}
		}
	}
	
	
	/**	  
	   * @Description: Get clear passkey values
	   *
	   * @return
	   */
	private ContentValues clearPasskeyValues() {
		
		final ContentValues values = new ContentValues();
		
		// putNull writes an explicit NULL; leaving the key out would make update change nothing.
		values.putNull(COLUMN_FIELD_PASSKEY);		
		return values;
		
	}
	
	/**	  
	   * @Description: Returns distinct location codes
	   *
	   * @param driverId
	   * @param userId
	   * @return
	   */
	public ArrayList<LocationWiseCAFDetails> getLocations(final String driverId, final String userId){
		
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			// DISTINCT covers both code and visibility flag, so a code stored once with 'Y' and
			// once with NULL comes back as two entries.
			final Cursor cursor= database.query(true, DATABASE_TABLE_LOCATIONS, locationCodeColumns(), 
												COLUMN_FIELD_LOCATION_DRIVER_ID+ "=? AND "+ COLUMN_FIELD_LOCATION_USER_ID +"=?", 
												new String [] {driverId, userId}, 
													null, null, null, null);
			return readLocations(cursor);
		}
	}
	
	/**	  
	   * @Description: Read locations from database
	   *
	   * @param cursor
	   * @return
	   */
	@SuppressWarnings("deprecation")
	private ArrayList<LocationWiseCAFDetails> readLocations(final Cursor cursor) {		
		
		// Fills only code and visibility flag on each location, since those are the only columns
		// the distinct query selects.
		final ArrayList<LocationWiseCAFDetails> locations = new ArrayList<LocationWiseCAFDetails>();		
		
		database.beginTransaction();
		
		try {
			
			final int iLocationCode = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_CODE);
			final int iVisibilityFlag = cursor.getColumnIndex(COLUMN_FIELD_VISIBILITY_FLAG);
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

				final GetPickupLocationDetailsResponse response = new GetPickupLocationDetailsResponse();
				final LocationWiseCAFDetails location = response.new LocationWiseCAFDetails();
				
				location.setLocCode(cursor.getString(iLocationCode));
				location.setVisibilityFlag(cursor.getString(iVisibilityFlag));
				
				locations.add(location);
			}			
			database.setTransactionSuccessful();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.endTransaction();
		}
		
		return locations;
	}
	
	
	/**	  
	   * @Description: Returns locations with their caf counts
	   *
	   * @param driverId
	   * @param userId
	   * @param visibilityFlag
	   * @return
	   */
	public ArrayList<LocationWiseCAFDetails> getLocationsWithCafs(final String driverId, final String userId, final String visibilityFlag){
		
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			// No DISTINCT here; several rows with the same code are collapsed later in
			// readLocationsWithCafs.
			final Cursor cursor= database.query(DATABASE_TABLE_LOCATIONS, locationColumns(), 
												COLUMN_FIELD_LOCATION_DRIVER_ID + "=? AND " + COLUMN_FIELD_LOCATION_USER_ID +"=?", 
												new String [] {driverId, userId}, 
													null, null, null);
			
			return readLocationsWithCafs(cursor, visibilityFlag);
		}
	}
	
	/**	  
	   * @Description: Read locations from database
	   *
	   * @param cursor
	   * @param visibilityFlag
	   * @return
	   */
	@SuppressWarnings("deprecation")
	private ArrayList<LocationWiseCAFDetails> readLocationsWithCafs(final Cursor cursor, final String visibilityFlag) {		
		
		// displayedLocCodes keeps the first qualifying row per location code; later rows with the
		// same code are dropped.
		final ArrayList<LocationWiseCAFDetails> locations = new ArrayList<LocationWiseCAFDetails>();
		final ArrayList<String> displayedLocCodes = new ArrayList<String>();
		
		database.beginTransaction();
		
		try {
			
			final int iLocationCode = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_CODE);
			final int iLocationName = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_NAME);
			final int iLocationType = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_TYPE);
			final int iPickupLatitude = cursor.getColumnIndex(COLUMN_FIELD_PICKUP_LATITUDE);
			final int iPickupLongitude = cursor.getColumnIndex(COLUMN_FIELD_PICKUP_LONGITUDE);
			final int iAddress = cursor.getColumnIndex(COLUMN_FIELD_ADDRESS);
			final int iContactNo = cursor.getColumnIndex(COLUMN_FIELD_CONTACT);
			final int iDriverId = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_DRIVER_ID);
			final int iUserId = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_USER_ID);
			final int iVisibilityFlag = cursor.getColumnIndex(COLUMN_FIELD_VISIBILITY_FLAG);
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

				final GetPickupLocationDetailsResponse response = new GetPickupLocationDetailsResponse();
				final LocationWiseCAFDetails location = response.new LocationWiseCAFDetails();
				ArrayList<AssignedCAFs> cafs = null;
				
				// The visibilityFlag argument is used as readCafs's updated-flag filter: with 'Y'
				// only CAFs already marked updated are read, with 'N' only those still pending.
				cafs = readCafs(cursor.getString(iDriverId), cursor.getString(iUserId), cursor.getString(iLocationCode), visibilityFlag);
				
				// cafCount is the number of distinct CAF numbers readCafs returned, for example 3
				// pending rows for C1, C1 and C2 give "2".
				if(cafs != null && cafs.size() > 0){
					location.setCafCount(cafs.size()+"");
					// Only the 'Y' call attaches the CAF list itself; the 'N' call reports a count
					// with no list.
					if(visibilityFlag.equalsIgnoreCase("Y")){
						// get assigned CAFs information from caf_details_table and insert them into location assigned caf list
						location.setAssignedCAFs(cafs);
					}
				}else {
					location.setCafCount(0+"");
				}
				
				if(!displayedLocCodes.contains(cursor.getString(iLocationCode))){
					// With 'N' every location is returned, including those counting "0"; with 'Y'
					// only locations holding at least one updated CAF; any other flag value
					// matches neither branch and returns an empty list.
					if(visibilityFlag.equalsIgnoreCase("N") 
							|| ( visibilityFlag.equalsIgnoreCase("Y") && cafs.size() > 0 )){
						location.setLocCode(cursor.getString(iLocationCode));
						location.setLocName(cursor.getString(iLocationName));
						location.setLocType(cursor.getString(iLocationType));
						location.setPickUpLatitude(cursor.getString(iPickupLatitude));
						location.setPickUpLongitude(cursor.getString(iPickupLongitude));
						location.setAddress(cursor.getString(iAddress));
						location.setMobileNo(cursor.getString(iContactNo));
						location.setVisibilityFlag(cursor.getString(iVisibilityFlag));
						
						locations.add(location);
						displayedLocCodes.add(cursor.getString(iLocationCode));
					}
				}
			}			
			database.setTransactionSuccessful();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.endTransaction();
		}
		
		return locations;
	}
	
	
	/**	  
	   * @Description: Insert or update location information in respect to location code
	   *
	   * @param locations
	   * @param driverId
	   * @param userId
	   * @return 
	   */
	public boolean saveLocations(final ArrayList<LocationWiseCAFDetails> locations, final String driverId, final String userId){
		
		// Reset before the batch so the return value reflects only inserts made by this call.
		inserted = false;
		
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			database.beginTransaction();
			try {
				// A null list throws before commit and the transaction is rolled back; failures
				// inside saveLocation are caught there, so one bad location does not undo the
				// others.
				for (final LocationWiseCAFDetails location : locations) {										
					saveLocation(location, driverId, userId);
				} 				
				database.setTransactionSuccessful();
			} finally {		
				database.endTransaction();
			}
		}
		// True when at least one new location or CAF row was inserted, false when every location
		// and CAF was already stored.
		return inserted;
	}	
	
	
	/**	  
	   * @Description: Update the visibility flag of list
	   *
	   * @param driverId
	   * @param locCode
	   * @param visibilityFlag
	   * @return
	   */
	public int updateLocationFlag(String driverId, final String locCode, final String visibilityFlag){
		
		int rows = 0;
		try {
			synchronized (RetailerCafPickupDatabase.lockName) {
				database.beginTransaction();
				try {				
					// Matches on code and driver only, so the flag changes for that code under
					// every user of the driver; the returned count can exceed one.
					rows = database.update(DATABASE_TABLE_LOCATIONS, visibilityValues(visibilityFlag), 
							COLUMN_FIELD_LOCATION_CODE + " =? AND "+COLUMN_FIELD_LOCATION_DRIVER_ID+"=?", 
							new String[] { locCode, driverId });
					database.setTransactionSuccessful();
				}finally {
					database.endTransaction();
				}
	
			}
			
		} catch (Exception e) {
			// Any failure, including one from endTransaction, is printed and the method returns 0
			// or the count already set.
			e.printStackTrace();
		}
		
		return rows;
		
	}
	
	
	/**	  
	   * @Description: Insert or update location information in respect to location code
	   *
	   * @param location
	   * @param driverId
	   * @param userId
	   */
	public void saveLocation(final LocationWiseCAFDetails location, final String driverId, final String userId) {

		// Existing locations keep their stored name, address and coordinates; only the flag and
		// any new CAFs change, while a new location is inserted whole.
		try {
			// first check whether there any location available for the code, if present update else insert
			boolean hasLocation = hasLocation(driverId, userId, location.getLocCode());
			
			if(hasLocation){
				
				// A stored NULL or 'N' flag does not match 'Y', so such rows are switched back to
				// visible.
				boolean isVisible = hasLocationFlag(driverId, userId, location.getLocCode(), "Y");
				if(!isVisible){
					//if row flag is not Y update it to Y
					setLocationFlag(driverId, userId, location.getLocCode(), "Y");
				}
				
				// getting location cafs
				for (final AssignedCAFs caf: location.getAssignedCAFs()) {
					// store assigned CAFs that are not yet in the database
					saveCaf(caf, driverId, userId, location.getLocCode());
				}
								
			}else{
				// insert location into database
				insertLocation(location, driverId, userId, "Y");
				
			}		
			
		}catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**	  
	   * @Description: Updates location visibility flag
	   *
	   * @param driverId
	   * @param userId
	   * @param locCode
	   * @param visibilityFlag
	   * @return
	   */
	private int setLocationFlag(final String driverId, final String userId, final String locCode, final String visibilityFlag) {

		int rows = 0;
		try {
			
			// Unlike updateLocationFlag this also filters on the user id, changing only that
			// user's rows.
			rows = database.update(DATABASE_TABLE_LOCATIONS, visibilityValues(visibilityFlag), 
					COLUMN_FIELD_LOCATION_CODE + " =? AND "+COLUMN_FIELD_LOCATION_DRIVER_ID+"=? AND " 
							+ COLUMN_FIELD_LOCATION_USER_ID +"=?", 
					new String[] { locCode, driverId, userId });
			
		}catch (final Exception e) {
			e.printStackTrace();
		}
		return rows;
	}
	
	
	/**	  
	   * @Description: Get visibility flag values
	   *
	   * @param visibilityFlag
	   * @return
	   */
	private ContentValues visibilityValues(final String visibilityFlag) {
		
		final ContentValues values = new ContentValues();
		
		values.put(COLUMN_FIELD_VISIBILITY_FLAG, visibilityFlag);
		
		return values;
	}
	

	/**	  
	   * @Description: Check whether table has value or not
	   *
	   * @param driverId
	   * @param userId
	   * @param locCode
	   * @param visibilityFlag 
	   * @return
	   */
	private boolean hasLocationFlag(final String driverId, final String userId, final String locCode, final String visibilityFlag) {
		
		// Runs without the lock; it is reached from saveLocation inside saveLocations' locked
		// transaction.
		Cursor cursor = null;
		
		try {
			
			cursor = database.query(DATABASE_TABLE_LOCATIONS, locationCodeColumns(), 
					COLUMN_FIELD_LOCATION_DRIVER_ID + " =? AND " + COLUMN_FIELD_LOCATION_USER_ID +"=? AND "
							+COLUMN_FIELD_LOCATION_CODE +"=? AND "
							+ COLUMN_FIELD_VISIBILITY_FLAG +"=?",  
							new String[] {driverId, userId, locCode, visibilityFlag}, 
							null, null, null);
			
			// Any matching row counts; the cursor is closed in finally even after this return.
			return cursor != null && cursor.getCount() > 0;
									
		} catch (final Exception e) {
			e.printStackTrace();			
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}	
		
		return false;
	}
	
	
	/**	  
	   * @Description: Save location cafs
	   *
	   * @param caf
	   * @param driverId
	   * @param userId
	   * @param locCode
	   * @return
	   */
	private boolean saveCaf(final AssignedCAFs caf, final String driverId, 
								final String userId, final String locCode){

		// first check whether the caf is already stored for the location, insert only if not
		boolean hasCaf = hasCaf(driverId, userId, locCode, caf.getCAFNo());
		
		// New CAFs from the server list are stored as pending ('N') with type "S", whatever type
		// the incoming CAF carries.
		if (!hasCaf) {
			// insert location cafs into database
			insertCaf(caf, userId, driverId, locCode, "N", "S");
		}
		
		// The insert outcome is reported through the static inserted field, and this method
		// returns false on every path.
		return false;		
	}
	
	/**	  
	   * @Description: Returns true if any location is available by location code
	   *
	   * @param driverId
	   * @param userId
	   * @param locCode
	   * @return
	   */
	private boolean hasLocation(final String driverId, final String userId, final String locCode) {
		
		Cursor cursor = null;
		try {
			
			// Checks existence regardless of the visibility flag, so hidden or NULL-flagged
			// locations are updated in place rather than inserted again.
			cursor = database.query(DATABASE_TABLE_LOCATIONS, locationColumns(), 
					COLUMN_FIELD_LOCATION_DRIVER_ID + " =? AND " + COLUMN_FIELD_LOCATION_USER_ID +"=? AND "
							+COLUMN_FIELD_LOCATION_CODE +"=?",  
							new String[] {driverId, userId, locCode}, 
							null, null, null);
			
			return cursor != null && cursor.getCount() > 0;
									
		} catch (final Exception e) {
			e.printStackTrace();			
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}	
		
		return false;
	}
		
	
	/**	  
	   * @Description: Insert location to database and add cafs if any
	   *
	   * @param location
	   * @param driverId
	   * @param userId
	   * @param visibilityFlag
	   */
	private void insertLocation(final LocationWiseCAFDetails location, 
									final String driverId, final String userId, String visibilityFlag) {
		
		long rowId = 0;
		
		try{			
			// SQLite insert returns -1 on failure instead of throwing, so the CAF inserts below
			// still run even when the location row was not stored.
			rowId = database.insert(DATABASE_TABLE_LOCATIONS, null, locationValues(location, userId, driverId, visibilityFlag));
			
			try {
				if (location.getAssignedCAFs() != null && location.getAssignedCAFs().size() > 0) {
					// CAFs are inserted without a hasCaf check, so a CAF number repeated in the
					// incoming list becomes two rows; readCafs later shows it once, while
					// countCafs counts both.
					for (final AssignedCAFs caf: location.getAssignedCAFs()) {
						insertCaf(caf, userId, driverId, location.getLocCode(), 
								"N", "S");
					}
				}
				// insertCaf also sets the flag, so a true result can come from CAF rows alone.
				if (rowId > 0) {
					inserted = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**	  
	   * @Description: Columns used in locations table
	   *
	   * @return
	   */
	private String[] locationColumns() {
		
		// Full row projection used by hasLocation, getLocationsWithCafs and getLocationsByCodes;
		// readers look columns up by name, so the order here does not matter.
		return new String[] {COLUMN_FIELD_LOCATION_CODE, 
				COLUMN_FIELD_LOCATION_DRIVER_ID, 
				COLUMN_FIELD_LOCATION_USER_ID,
				COLUMN_FIELD_LOCATION_NAME, 
				COLUMN_FIELD_LOCATION_TYPE, 
				COLUMN_FIELD_PICKUP_LATITUDE, 
				COLUMN_FIELD_PICKUP_LONGITUDE,
				COLUMN_FIELD_ADDRESS, 
				COLUMN_FIELD_CONTACT, 
				COLUMN_FIELD_CURRENT_LATITUDE, 
				COLUMN_FIELD_CURRENT_LONGITUDE, 
				COLUMN_FIELD_VISIBILITY_FLAG};
	}
	
	
	/**	  
	   * @Description: Get location values
	   *
	   * @param location
	   * @param userId
	   * @param driverId
	   * @param visibilityFlag
	   * @return
	   */
	private ContentValues locationValues(final LocationWiseCAFDetails location, 
			final String userId, final String driverId, final String visibilityFlag) {
		
		final ContentValues values = new ContentValues();
		
		// The caller's driver and user ids are stored rather than any id inside the location
		// object, which keeps lookups scoped to the logged-in pair.
		values.put(COLUMN_FIELD_LOCATION_CODE, 		location.getLocCode());
		values.put(COLUMN_FIELD_LOCATION_USER_ID,	 	userId);
		values.put(COLUMN_FIELD_LOCATION_DRIVER_ID, 	driverId);
		values.put(COLUMN_FIELD_LOCATION_NAME, 		location.getLocName());
		values.put(COLUMN_FIELD_LOCATION_TYPE, 	location.getLocType());
		values.put(COLUMN_FIELD_PICKUP_LATITUDE, 	location.getPickUpLatitude());
		values.put(COLUMN_FIELD_PICKUP_LONGITUDE, 	location.getPickUpLongitude());
		values.put(COLUMN_FIELD_ADDRESS, 		location.getAddress());
		values.put(COLUMN_FIELD_CONTACT, 		location.getMobileNo());
		// The flag comes from the caller; saveLocation always passes "Y".
		values.put(COLUMN_FIELD_VISIBILITY_FLAG, visibilityFlag);
			
		return values;
	}
	
	
	/**	  
	   * @Description: Returns location codes
	   *
	   * @param driverId
	   * @param userId
	   * @return
	   */
	public ArrayList<String> getLocationCodes(final String driverId, final String userId){
		
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			// DISTINCT over code and flag can still return one code twice, which readLocationCodes
			// removes.
			final Cursor cursor= database.query(true, DATABASE_TABLE_LOCATIONS, 
												locationCodeColumns(), 
												COLUMN_FIELD_LOCATION_DRIVER_ID+ "=? AND "
												+COLUMN_FIELD_LOCATION_USER_ID+"=?", 
												new String [] {driverId, userId}, 
												null, null, null, null);
			
			return readLocationCodes(cursor);
		}
	}
	
	
	/**	  
	   * @Description: Columns used in location table to retrieve distinct values
	   *
	   * @return
	   */
	private String[] locationCodeColumns() {
		return new String[] {COLUMN_FIELD_LOCATION_CODE, COLUMN_FIELD_VISIBILITY_FLAG};
	}
	

	/**	  
	   * @Description: Read location codes from cursor
	   *
	   * @param cursor
	   * @return
	   */
	@SuppressWarnings("deprecation")
	private ArrayList<String> readLocationCodes(Cursor cursor) {
		
		final ArrayList<String> result = new ArrayList<String>();
		
		database.beginTransaction();
		
		try {
			final int iLocationCode = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_CODE);
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {								
				// Keeps the first appearance of each code; for example cursor rows L1/Y, L1/NULL,
				// L2/Y yield [L1, L2].
				if(!result.contains(cursor.getString(iLocationCode))){
					result.add(cursor.getString(iLocationCode));
				}
			}			
			database.setTransactionSuccessful();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.endTransaction();
		}
		
		return result;
	}
	
	/**	  
	   * @Description: Get locations for given list of location codes
	   *
	   * @param locCodes
	   * @param driverId
	   * @param userId
	   * @return
	   */
	public ArrayList<LocationWiseCAFDetails> getLocationsByCodes(final ArrayList<String> locCodes, 
																		final String driverId, final String userId){
		
		// Codes are looked up in the order given, so the returned list follows locCodes and skips
		// codes with no visible row.
		final ArrayList<LocationWiseCAFDetails> locations = new ArrayList<LocationWiseCAFDetails>();
		Cursor cursor = null;
		
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			database.beginTransaction();
			try {
				// A null locCodes list returns an empty result after an empty, committed
				// transaction.
				if (locCodes != null) {
					for (int i = 0; i < locCodes.size(); i++) {
						cursor= database.query(DATABASE_TABLE_LOCATIONS, locationColumns(), 
												COLUMN_FIELD_LOCATION_DRIVER_ID+ "=? AND "
												+COLUMN_FIELD_LOCATION_USER_ID+"=? AND "
												+ COLUMN_FIELD_LOCATION_CODE +"=? AND "+COLUMN_FIELD_VISIBILITY_FLAG+"=?", 
												new String [] {driverId, userId, locCodes.get(i), "Y"}, 
												null, null, null);
						
						// readLocation closes each cursor, so reusing the cursor variable across
						// iterations leaves none open.
						LocationWiseCAFDetails location = readLocation(cursor);
											
						if(location != null){							
							locations.add(location);
						}
					}
				}
				
				database.setTransactionSuccessful();
			} finally {		
				database.endTransaction();
			}
		}
		
		return locations;
	}
	
	
	/**	  
	   * @Description: Read location from cursor
	   *
	   * @param cursor
	   * @return
	   */
	@SuppressWarnings("deprecation")
	private LocationWiseCAFDetails readLocation(final Cursor cursor) {
		
		// Returns null when the cursor has no rows; if several rows match, the last one overwrites
		// the earlier ones.
		try {		
			
			LocationWiseCAFDetails location = null;		
			
			final int iLocationCode = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_CODE);
			final int iLocationName = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_NAME);
			final int iLocationType = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_TYPE);
			final int iPickupLatitude = cursor.getColumnIndex(COLUMN_FIELD_PICKUP_LATITUDE);
			final int iPickupLongitude = cursor.getColumnIndex(COLUMN_FIELD_PICKUP_LONGITUDE);
			final int iAddress = cursor.getColumnIndex(COLUMN_FIELD_ADDRESS);
			final int iContactNo = cursor.getColumnIndex(COLUMN_FIELD_CONTACT);
			final int iDriverId = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_DRIVER_ID);
			final int iUserId = cursor.getColumnIndex(COLUMN_FIELD_LOCATION_USER_ID);
			final int iVisibilityFlag = cursor.getColumnIndex(COLUMN_FIELD_VISIBILITY_FLAG);
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				
				final GetPickupLocationDetailsResponse response = new GetPickupLocationDetailsResponse();
				location = response.new LocationWiseCAFDetails();
				
				// Counts pending ('N') CAF rows rather than distinct numbers, so a CAF stored
				// twice counts 2 here while readCafs would list it once.
				final int assignedCafCnt = countCafs(cursor.getString(iDriverId), cursor.getString(iUserId), 
														cursor.getString(iLocationCode), "N");
				
				if(assignedCafCnt > 0){
					location.setCafCount(assignedCafCnt+"");
				}else{
					location.setCafCount(0+"");
				}
					
				location.setLocCode(cursor.getString(iLocationCode));
				location.setLocName(cursor.getString(iLocationName));
				location.setLocType(cursor.getString(iLocationType));
				location.setPickUpLatitude(cursor.getString(iPickupLatitude));
				location.setPickUpLongitude(cursor.getString(iPickupLongitude));
				location.setAddress(cursor.getString(iAddress));
				location.setMobileNo(cursor.getString(iContactNo));
				location.setVisibilityFlag(cursor.getString(iVisibilityFlag));
				
			}
			
			return location;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}			
		}		
		
	}
	
	
	/**	  
	   * @Description: Add caf information corresponding location code
	   *
	   * @param caf
	   * @param userId
	   * @param driverId
	   * @param locCode
	   * @param cafUpdatedFlag
	   * @param cafType
	   * @return
	   */
	private long insertCaf(AssignedCAFs caf, String userId, String driverId, 
								String locCode, String cafUpdatedFlag, String cafType) {
		
		// Returns the SQLite row id, -1 when the insert was rejected, or 0 if an exception was
		// caught.
		long rowId = 0;
		
		try {			
			rowId = database.insert(DATABASE_TABLE_CAFS, null, 
					cafValues(caf, userId, driverId, locCode, cafUpdatedFlag, cafType));			
			
			// Sets the shared flag that saveLocations returns to its caller.
			if(rowId > 0){
				inserted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rowId;
	}
	
	
	/**	  
	   * @Description: Get caf values
	   *
	   * @param caf
	   * @param userId
	   * @param driverId
	   * @param locCode
	   * @param updatedFlag
	   * @param cafType
	   * @return
	   */
	private ContentValues cafValues(final AssignedCAFs caf, String userId, 
										String driverId, String locCode, String updatedFlag, String cafType) {

		ContentValues values = new ContentValues();
		
		values.put(COLUMN_FIELD_CAF_LOCATION_CODE, locCode);
		values.put(COLUMN_FIELD_CAF_DRIVER_ID, driverId);		
		values.put(COLUMN_FIELD_CAF_USER_ID, 	userId);
		values.put(COLUMN_FIELD_CAF_NO,			caf.getCAFNo());
		values.put(COLUMN_FIELD_CAF_TYPE,		cafType);
		values.put(COLUMN_FIELD_CAF_ORDER_REFERENCE_NO,	caf.getOrderReferenceNo());
		values.put(COLUMN_FIELD_CAF_ASSIGNED_DATE_TIME,	caf.getAssignedDateTime());
		// The Unix time column is derived from the same assigned string and is only ever used to
		// order getUpdatedLocationCodes.
		values.put(COLUMN_FIELD_CAF_ASSIGNED_DATE_TIME_UNIX_TIME, AppUtils.parseTimestamp(caf.getAssignedDateTime()));
		values.put(COLUMN_FIELD_CAF_SCAN_DATE_TIME,	caf.getScannedDateTime());
		// A missing reason leaves short_caf_reason NULL instead of storing an empty value.
		if(caf.getReason() != null){
			values.put(COLUMN_FIELD_CAF_SHORT_CAF_REASON,caf.getReason());
		}
		values.put(COLUMN_FIELD_CAF_UPDATED_FLAG,	updatedFlag);	
		
		return values;
	}
	
	
	/**	  
	   * @Description: Check cafs are available or not
	   *
	   * @param driverId
	   * @param userId
	   * @param locCode
	   * @param cafNo
	   * @return
	   */
	private boolean hasCaf(String driverId,  String userId, String locCode, String cafNo) {
		
		Cursor cursor = null;
		
		try {
			
			// Matches on driver, user, location and CAF number under any updated flag; false also
			// covers a query failure.
			cursor = database.query(DATABASE_TABLE_CAFS, cafColumns(), 
						COLUMN_FIELD_CAF_DRIVER_ID + " =? AND "+COLUMN_FIELD_CAF_USER_ID+"=? AND "
						+ COLUMN_FIELD_CAF_LOCATION_CODE +"=? AND "+COLUMN_FIELD_CAF_NO+"=?",  
						new String[] {driverId, userId, locCode, cafNo}, 
						null, null, null);
			
			return cursor != null && cursor.getCount() > 0;
			
		} catch (final Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return false;
	}
	

	/**	  
	   * @Description: Columns used in caf table
	   *
	   * @return
	   */
	private String[] cafColumns() {
		
		// Full projection for existence checks; the Unix time and scan time columns are not
		// included because hasCaf only counts rows.
		return new String[] {COLUMN_FIELD_CAF_LOCATION_CODE, 
				COLUMN_FIELD_CAF_DRIVER_ID, 
				COLUMN_FIELD_CAF_USER_ID, 
				COLUMN_FIELD_CAF_NO, 
				COLUMN_FIELD_CAF_TYPE, 
				COLUMN_FIELD_CAF_ORDER_REFERENCE_NO,
				COLUMN_FIELD_CAF_ASSIGNED_DATE_TIME,
				COLUMN_FIELD_CAF_SHORT_CAF_REASON,
				COLUMN_FIELD_CAF_UPDATED_FLAG};
	}
	
	
	/**	  
	   * @Description: Get list of caf informations from database
	   *
	   * @param driverId
	   * @param userId
	   * @param locCode
	   * @param cafUpdatedFlag
	   * @return
	   */
	public ArrayList<AssignedCAFs> getCafs(final String driverId, final String userId, 
										final String locCode, final String cafUpdatedFlag){
		
		// Starts a transaction but does not synchronize on lockName; callers must not rely on it
		// to exclude the locked methods.
		ArrayList<AssignedCAFs> cafs = new ArrayList<AssignedCAFs>();	

		database.beginTransaction();
				
		try {
			// readCafs catches its own errors, so the transaction commits and an empty list comes
			// back on failure.
			cafs = readCafs(driverId, userId, locCode, cafUpdatedFlag);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}		
		
		return cafs;
	}
	
	
	/**	  
	   * @Description: Read cafs from database
	   *
	   * @param driverId
	   * @param userId
	   * @param locCode
	   * @param cafUpdatedFlag
	   * @return
	   */
	private ArrayList<AssignedCAFs> readCafs(final String driverId, final String userId, 
															final String locCode, final String cafUpdatedFlag) {

		// Always returns a list, never null, which readLocationsWithCafs relies on when it reads
		// cafs.size().
		final ArrayList<AssignedCAFs> cafs = new ArrayList<AssignedCAFs>();
		Cursor cursor = null;
		
		try {
			
			cursor = database.query(DATABASE_TABLE_CAFS, cafListColumns(), COLUMN_FIELD_CAF_DRIVER_ID + " =? AND " 
						+COLUMN_FIELD_CAF_USER_ID+"=? AND " + COLUMN_FIELD_CAF_LOCATION_CODE +"=? AND "
							+COLUMN_FIELD_CAF_UPDATED_FLAG+"=?", 
										new String[] {driverId, userId, locCode, cafUpdatedFlag}, 
										null, null, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				
				ArrayList<String> displayedUniqueCafNos = new ArrayList<String>();
				
				final int iCafNo = cursor.getColumnIndex(COLUMN_FIELD_CAF_NO);
				final int iCafType = cursor.getColumnIndex(COLUMN_FIELD_CAF_TYPE);
				final int iOrderRefNo = cursor.getColumnIndex(COLUMN_FIELD_CAF_ORDER_REFERENCE_NO);
				final int iAssignedDateTime = cursor.getColumnIndex(COLUMN_FIELD_CAF_ASSIGNED_DATE_TIME);
				final int iScanDateTime = cursor.getColumnIndex(COLUMN_FIELD_CAF_SCAN_DATE_TIME);
				final int iShortCafReason = cursor.getColumnIndex(COLUMN_FIELD_CAF_SHORT_CAF_REASON);
				
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					
					// Duplicate rows for one CAF number are reduced to the first one the cursor
					// returns.
					if(!displayedUniqueCafNos.contains(cursor.getString(iCafNo))){
						
						final GetPickupLocationDetailsResponse response = new GetPickupLocationDetailsResponse();
						final LocationWiseCAFDetails location = response.new LocationWiseCAFDetails();
						// AssignedCAFs is an inner class of LocationWiseCAFDetails, itself inner
						// to the response class, so two throwaway outer objects are built for each
						// CAF.
						final AssignedCAFs caf = location.new AssignedCAFs();
						
						caf.setAssignedDateTime(cursor.getString(iAssignedDateTime));
						caf.setCAFNo(cursor.getString(iCafNo));
						caf.setOrderReferenceNo(cursor.getString(iOrderRefNo));
						caf.setCAFType(cursor.getString(iCafType));
						caf.setScannedDateTime(cursor.getString(iScanDateTime));
						caf.setReason(cursor.getString(iShortCafReason));
						
					
						cafs.add(caf);
						displayedUniqueCafNos.add(cursor.getString(iCafNo));
					}
				}				
				
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
			
		return cafs;
	}
	
	/**	  
	   * @Description: Columns used in caf table to get distinct list
	   *
	   * @return
	   */
	private String[] cafListColumns() {
		
		// Selects only display fields; location, driver, user and the updated flag are in the
		// WHERE clause but not read back.
		return new String[] {COLUMN_FIELD_CAF_NO,
				COLUMN_FIELD_CAF_TYPE, COLUMN_FIELD_CAF_ASSIGNED_DATE_TIME, COLUMN_FIELD_CAF_ORDER_REFERENCE_NO,
				COLUMN_FIELD_CAF_SCAN_DATE_TIME, COLUMN_FIELD_CAF_SHORT_CAF_REASON
		};
	}
	
	
	/**	  
	   * @Description: Save caf informations of userId, driverId and locCode
	   *
	   * @param location
	   * @param userId
	   * @param driverId
	   * @param reason
	   */
	public void saveCafs(LocationWiseCAFDetails location, String userId, String driverId, String reason){

		synchronized (RetailerCafPickupDatabase.lockName) {			
			database.beginTransaction();
			try {
				// Every CAF in the location goes through update-then-insert: existing rows under
				// any flag are marked 'Y', and unknown CAF numbers are inserted already marked 'Y'
				// with their own type.
				for (int i = 0; i < location.getAssignedCAFs().size(); i++) {
					int rows = updateCaf(location.getAssignedCAFs().get(i), userId, driverId, location.getLocCode(), reason);
					if(rows == 0){
						insertCaf(location.getAssignedCAFs().get(i), userId, driverId, location.getLocCode(), 
								"Y",
								location.getAssignedCAFs().get(i).getCAFType());
					}
				}			
				database.setTransactionSuccessful();
			} catch (final Exception e) {
				e.printStackTrace();
				
			} finally {
				database.endTransaction();
			}
		}		
	}
	
	
	/**	  
	   * @Description: Update caf information for given userId, driverId and locCode
	   *
	   * @param caf
	   * @param userId
	   * @param driverId
	   * @param locCode
	   * @param reason 
	   * @return
	   */
	public int updateCaf(final AssignedCAFs caf, final String userId, final String driverId, 
										final String locCode, final String reason) {
		
		// Updates every row with that CAF number for the location, driver and user, so duplicate
		// rows all become 'Y'; the count decides whether saveCafs inserts.
		return database.update(DATABASE_TABLE_CAFS, cafUpdateValues(caf, userId, driverId, reason), 
						COLUMN_FIELD_CAF_LOCATION_CODE + " =? AND " +COLUMN_FIELD_CAF_DRIVER_ID+"=? " +
						"AND " + COLUMN_FIELD_CAF_USER_ID +"=? AND "+ COLUMN_FIELD_CAF_NO +"=?", 
				new String[] { locCode, driverId, userId, caf.getCAFNo()});
	}
	
	
	/**	  
	   * @Description: Get caf update values
	   *
	   * @param caf
	   * @param userId
	   * @param driverId
	   * @param reason
	   * @return
	   */
	private ContentValues cafUpdateValues(AssignedCAFs caf, String userId, String driverId, String reason) {

		ContentValues values = new ContentValues();
		
		values.put(COLUMN_FIELD_CAF_TYPE,		caf.getCAFType());
		values.put(COLUMN_FIELD_CAF_SCAN_DATE_TIME,	caf.getScannedDateTime());
		// The updated flag is forced to 'Y' here regardless of the CAF's previous state.
		values.put(COLUMN_FIELD_CAF_UPDATED_FLAG,"Y");
		// The CAF's own reason wins; otherwise the method argument is written, and a null argument
		// clears any stored reason to NULL.
		if(caf.getReason() != null){
			values.put(COLUMN_FIELD_CAF_SHORT_CAF_REASON,caf.getReason());
		}else{
			values.put(COLUMN_FIELD_CAF_SHORT_CAF_REASON,reason);
		}
		
		return values;
	}
	
	/**	  
	   * @Description: Delete caf information for location code
	   *
	   * @param locations
	   * @param driverId
	   * @param userId
	   */
	public void deleteExcessCafs(final ArrayList<LocationWiseCAFDetails> locations,
									final String driverId, final String userId) {
		// Removes CAF rows listed as excess, scheduled or short for each location, under any
		// updated flag; the location rows themselves stay.
		synchronized (RetailerCafPickupDatabase.lockName) {
			database.beginTransaction();
			try {
				// A null locations list or any delete failure is caught before commit, so the
				// deletes made so far are rolled back together.
				for (int i = 0; i < locations.size(); i++) {
					// delete excess cafs
					if(locations.get(i).getExcessCAF() != null){
						for (int j = 0; j < locations.get(i).getExcessCAF().size(); j++) {
							database.delete(DATABASE_TABLE_CAFS, COLUMN_FIELD_CAF_LOCATION_CODE + "=? AND " 
									+ COLUMN_FIELD_CAF_DRIVER_ID +"=? AND "
									+ COLUMN_FIELD_CAF_USER_ID +"=? AND "+COLUMN_FIELD_CAF_NO+"=?", 
							new String[] { locations.get(i).getLocCode(), driverId, userId, locations.get(i).getExcessCAF().get(j).getCAFNo() });
						}
					}
					// delete scheduled cafs
					if(locations.get(i).getScheduledCAF() != null){
						for (int j = 0; j < locations.get(i).getScheduledCAF().size(); j++) {
							database.delete(DATABASE_TABLE_CAFS, COLUMN_FIELD_CAF_LOCATION_CODE + "=? AND " 
									+ COLUMN_FIELD_CAF_DRIVER_ID +"=? AND "
									+ COLUMN_FIELD_CAF_USER_ID +"=? AND "+COLUMN_FIELD_CAF_NO+"=?", 
							new String[] { locations.get(i).getLocCode(), driverId, userId, locations.get(i).getScheduledCAF().get(j).getCAFNo() });
						}
					}
					// delete short cafs
					if(locations.get(i).getShortCAF() != null){
						for (int j = 0; j < locations.get(i).getShortCAF().size(); j++) {
							database.delete(DATABASE_TABLE_CAFS, COLUMN_FIELD_CAF_LOCATION_CODE + "=? AND " 
									+ COLUMN_FIELD_CAF_DRIVER_ID +"=? AND "
									+ COLUMN_FIELD_CAF_USER_ID +"=? AND "+COLUMN_FIELD_CAF_NO+"=?", 
							new String[] { locations.get(i).getLocCode(), driverId, userId, locations.get(i).getShortCAF().get(j).getCAFNo() });
						}
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				
			}finally{
				database.endTransaction();
			}
		}
	}
	
	/**	  
	   * @Description: Get location codes of cafs with the given updated flag, oldest assignment first
	   *
	   * @param driverId
	   * @param userId
	   * @param cafUpdatedFlag
	   * @return
	   */
	public ArrayList<String> getUpdatedLocationCodes(final String driverId, final String userId, final String cafUpdatedFlag){
		
		synchronized (RetailerCafPickupDatabase.lockName) {
			
			// Rows come out oldest assignment first by the Unix time column, so the reader's
			// first-seen rule orders locations by their earliest CAF.
			final Cursor cursor = database.query(DATABASE_TABLE_CAFS, locationCodeOnlyColumns(), 
												COLUMN_FIELD_CAF_DRIVER_ID + "=? AND "
												+COLUMN_FIELD_CAF_USER_ID+"=? AND "
												+ COLUMN_FIELD_CAF_UPDATED_FLAG +"=?", 
												new String [] {driverId, userId, cafUpdatedFlag}, 
												null, null, COLUMN_FIELD_CAF_ASSIGNED_DATE_TIME_UNIX_TIME + " ASC", null);
			
			return readCafLocationCodes(cursor);
		}
	}
	
	/**	  
	   * @Description: Location code column used in caf table
	   *
	   * @return
	   */
	private String[] locationCodeOnlyColumns() {
		return new String[] {COLUMN_FIELD_CAF_LOCATION_CODE};
	}
	
	/**	  
	   * @Description: Read location codes from cursor
	   *
	   * @param cursor
	   * @return
	   */
	@SuppressWarnings("deprecation")
	private ArrayList<String> readCafLocationCodes(Cursor cursor) {
		
		final ArrayList<String> result = new ArrayList<String>();
		
		database.beginTransaction();
		
		try {
			final int iLocationCode = cursor.getColumnIndex(COLUMN_FIELD_CAF_LOCATION_CODE);
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {								
				// Keeps only first appearances: rows L1(50), L2(100), L1(200) sorted by time give
				// [L1, L2].
				if(!result.contains(cursor.getString(iLocationCode))){
					result.add(cursor.getString(iLocationCode));
				}
			}			
			database.setTransactionSuccessful();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.endTransaction();
		}
		
		return result;
	}
	
	/**	  
	   * @Description: Return count of cafs
	   *
	   * @param driverId
	   * @param userId
	   * @param locCode
	   * @param updatedFlag
	   * @return
	   */
	private int countCafs(String driverId, String userId, String locCode, String updatedFlag) {
		
		Cursor cursor = null;
		try {
			
			// Counts matching rows, not distinct CAF numbers, and returns 0 on failure.
			cursor = database.query(DATABASE_TABLE_CAFS, cafCodeAndNoColumns(), 
						COLUMN_FIELD_CAF_DRIVER_ID + " =? AND "
						+COLUMN_FIELD_CAF_USER_ID+"=? AND "+ COLUMN_FIELD_CAF_LOCATION_CODE +"=? " +
						"AND "+COLUMN_FIELD_CAF_UPDATED_FLAG+"=?",  
						new String[] {driverId, userId, locCode, updatedFlag}, 
						null, null, null);
			
			return cursor != null && cursor.getCount() > 0 ? cursor.getCount() : 0;
			
		} catch (final Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return 0;
	}
	
	/**	  
	   * @Description: Check whether the location has cafs with the given updated flag
	   *
	   * @param driverId
	   * @param locCode
	   * @param updatedFlag
	   * @return
	   */
	public boolean hasUpdatedCafs(String driverId, String locCode, String updatedFlag){
		
		// Has no user filter, so CAFs of any user under that driver and location code make it
		// true.
		Cursor cursor = null;
		boolean result = false;
		
		synchronized (RetailerCafPickupDatabase.lockName){
			
			database.beginTransaction();
			
			try {
				
				// Only the row count matters; the selected columns are never read.
				cursor = database.query(DATABASE_TABLE_CAFS, cafListColumns(), 
										COLUMN_FIELD_CAF_DRIVER_ID + " =? AND "
										+COLUMN_FIELD_CAF_LOCATION_CODE +"=? AND "
										+COLUMN_FIELD_CAF_UPDATED_FLAG+"=?", new String[] {driverId, locCode,updatedFlag}, null, null, null); 
				
				
				result = cursor != null && cursor.getCount() > 0;
				
				database.setTransactionSuccessful();
				
			} finally {
				
				if (cursor != null){
					cursor.close();
				}				
				database.endTransaction();
			}
			
			return result;
		}		
	}
	
	/**	  
	   * @Description: Columns used in caf table to count cafs
	   *
	   * @return
	   */
	private String[] cafCodeAndNoColumns() {
		
		// A minimal projection, since countCafs uses only getCount.
		return new String[] { COLUMN_FIELD_CAF_LOCATION_CODE,
				COLUMN_FIELD_CAF_NO,};
	}
	
	/**	  
	  * @Description: Deletes caf information for given driverId, locCode and cafUpdatedFlag
	  *
	  * @param driverId
	  * @param locCode
	  * @param cafUpdatedFlag
	  */
	public void deleteCafs(final String driverId, final String locCode, final String cafUpdatedFlag) {

		// Has no user filter, so matching CAFs are removed for every user under that driver.
		synchronized (RetailerCafPickupDatabase.lockName) {
			database.beginTransaction();
			try {
				database.delete(DATABASE_TABLE_CAFS, 
								COLUMN_FIELD_CAF_DRIVER_ID + "=? AND " 
								+ COLUMN_FIELD_CAF_LOCATION_CODE+"=? AND "
								+COLUMN_FIELD_CAF_UPDATED_FLAG+"=?", 
								new String[] { driverId, locCode, cafUpdatedFlag});
				
				database.setTransactionSuccessful();
			}catch (final Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}
	
	/**	  
	  * @Description: Delete locations and cafs
	  *
	  * @param driverId
	  * @param locCode
	  */
	public void deleteLocation(final String driverId, final String locCode) {

		synchronized (RetailerCafPickupDatabase.lockName) {
			database.beginTransaction();
			try {
				// CAFs and location rows go in one transaction for every user under the driver, so
				// on failure neither is deleted.
				database.delete(DATABASE_TABLE_CAFS, 
								COLUMN_FIELD_CAF_DRIVER_ID + "=? AND " 
								+ COLUMN_FIELD_CAF_LOCATION_CODE+"=?", 
								new String[] { driverId, locCode } );
				
				database.delete(DATABASE_TABLE_LOCATIONS, COLUMN_FIELD_LOCATION_DRIVER_ID + "=? AND " +
						"" + COLUMN_FIELD_LOCATION_CODE + "=?", new String[] { driverId, locCode });
				
				database.setTransactionSuccessful();
				
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}		
	}
	
	
	/**	  
	   * @Description: Clear logs from database
	   *
	   */
	public void clearLogs() {
		
		// Only the log table is emptied; login, reasons, locations and CAFs are kept.
		synchronized (lockName) {
			database.beginTransaction();
			try {
				database.delete(DATABASE_TABLE_LOG, null, null);
				database.setTransactionSuccessful();
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}			
		}
	}
	
	/** 
	   * @Description: Handles sqlite database helper class
	   *
	   */
	private static class DatabaseHelper extends SQLiteOpenHelper{
		
		private Context context;

		public DatabaseHelper(final Context context) {
			// SQLiteOpenHelper compares DATABASE_VERSION with the stored version on first open and
			// calls onCreate or onUpgrade from there.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Creates all five tables on a fresh install; the CREATE strings fix the column set
			// that version 4 code expects.
			db.execSQL(CREATE_TABLE_LOG);
			db.execSQL(CREATE_TABLE_LOGIN);
			db.execSQL(CREATE_TABLE_REASONS);
			db.execSQL(CREATE_TABLE_LOCATIONS);
			db.execSQL(CREATE_TABLE_CAFS);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			
			// Only a move from version 3 or below to exactly 4 keeps data, by adding the
			// visibility column; existing location rows get NULL, which saveLocation later turns
			// into 'Y'.
			if ((oldVersion <= 3) && (newVersion == 4)) {
				// add visibility flag column
				db.execSQL(ADD_COLUMN_VISIBILITY_FLAG);
				 			
			} else {
				// Every other version pair drops the login, reason, location and CAF tables,
				// losing their rows, and then calls onCreate.
				db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE_LOGIN);
				db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE_REASONS);
				db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE_LOCATIONS);
				db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE_CAFS);
				
				onCreate(db);
			}
		}
	}

}

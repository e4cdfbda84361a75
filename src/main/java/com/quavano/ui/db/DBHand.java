/*
 * Keeps the app's local SQLite data: menu items seeded on creation, a transaction log capped at 30
 * rows, an inbox, and saved beneficiaries for bank transfers, cardlex, postpaid airtime, cable,
 * electricity, merchants and utilities. Callers share one helper from getInstance, and each add,
 * check, delete or fetch method opens the database through SQLiteOpenHelper and works on a single
 * table. The beneficiary tables reuse the column names accountName, accountNumber and accountPhone
 * with different meanings, so each check and delete method matches on whichever of those holds
 * that table's number. Fetch methods hand back open cursors for the caller to close. migrateOldDb
 * reads an older store through OldDBMigrate, saves login and card data through Util, and adds the
 * old beneficiaries as bank accounts.
 */
package com.quavano.ui.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavano.ui.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DBHand extends SQLiteOpenHelper {
	
	private static final String LOG = "DatabaseHelper";
	
	// Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "quavano";
    
    // Types (main items)
    private static final String TRANSFER_TYPE = "transfer";
    /**
     * With TRANSFER_TYPE above, these are the only values onCreate and onUpgrade write into the
     * items type column, so fetchGroup finds rows only when given one of them.
     */
    private static final String BILLER_TYPE = "biller";
    // Database Tables
    private static final String TABLE_ITEMS = "items";
    private static final String TABLE_BILLER_ITEMS = "billerItems";
    private static final String TABLE_TRANSACTIONS = "transactions";
    private static final String TABLE_BANKACCOUNTS = "bankAccounts";
    private static final String TABLE_INBOX = "inbox";
    private static final String TABLE_CARDLEX = "cardlex";
    private static final String TABLE_CARDS = "cards";
    /**
     * These three names are used as column names inside the transactions table, not as tables of
     * their own.
     */
    private static final String TABLE_TRANSACTIONSTYPE = "transactionsType";
    private static final String TABLE_TRANSACTIONSTIME = "transactionsTime";
    private static final String TABLE_TRANSACTIONSRESPONSE = "transactionsResponse";
    private static final String TABLE_POSTPAID = "postpaid";
    private static final String TABLE_CABLE = "cable";
    private static final String TABLE_ELECTRICITY = "electricity";
    private static final String TABLE_UTILITY = "utility";
    private static final String TABLE_MERCHANT = "merchant";
    
    // items table - column names
    private static final String KEY_TYPE = "type";
    private static final String KEY_TITLE = "title";
    // transaction table - column names
    //values are in transactionsType
    //values are in transactionsTime
    //values are in transactionsResponse
    // bankAccount table - column names
    private static final String KEY_HOLDERNAME = "accountName";
    private static final String KEY_HOLDERNUMBER = "accountNumber";
    private static final String KEY_PHONENUMBER = "accountPhone";
    private static final String KEY_BANKCODE = "bankCode";
    // inbox table - column names
    private static final String KEY_ID = "_id";
    /**
     * Every table uses the _id column just above as its autoincrement primary key, and the 30-row
     * trims in addTransaction and refreshInbox keep the highest ids.
     */
    private static final String KEY_MESSAGE_TITLE = "message_title";
    private static final String KEY_MESSAGE_DATE = "message_date";
    private static final String KEY_MESSAGE_TIME = "message_time";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_FLAG = "flag";
    // cardlex table - column names
    private static final String KEY_LEXNAME = "accountName";
    private static final String KEY_LEXNUMBER = "accountNumber";
    // utility table - column names
    //phone colunm is used for utility names
    //compnay_name of each user
    private static final String KEY_COMPANY_NAME = "accountName";
    /**
     * Utility, postpaid, cable and electricity keys point at the same generic column names as the
     * bank account keys, so different constants can name one column: KEY_ZONE, KEY_CABLE_PROVIDER
     * and KEY_POSTPAID_TELCO are all accountName.
     */
    private static final String KEY_UTIL_NUMBER = "accountNumber";
    // Postpaid table - columns names
    private static final String KEY_POSTPAID_TELCO = "accountName";
    private static final String KEY_POSTPAID_NUMBER = "accountNumber";
    
    private static final String KEY_CABLE_PROVIDER = "accountName";
    private static final String KEY_SMARTCARD = "accountNumber";
    
    /**
     * metertype is the only beneficiary column whose name is not one of the shared accountName,
     * accountNumber or accountPhone names.
     */
    private static final String KEY_METER_TYPE = "metertype";
    private static final String KEY_METER_NUMBER = "accountNumber";
    private static final String KEY_ZONE = "accountName";
    /**
     * KEY_B_NAME is accountPhone, the same column as KEY_PHONENUMBER, so a beneficiary's display
     * name is stored in the accountPhone column of the cable, electricity, merchant, postpaid and
     * utility tables.
     */
    private static final String KEY_B_NAME = "accountPhone";
    //Merchant table
    private static final String KEY_MERCHANT_CODE = "accountNumber";

    
    /**
     * Each table gets an autoincrement _id, so new rows get increasing ids, and the DESC orderings
     * and trims treat a higher id as a newer row.
     */
    private static final String CREATE_TABLE_ITEMS = "CREATE TABLE "
            + TABLE_ITEMS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
    		KEY_TYPE + " TEXT," + KEY_TITLE + " TEXT);";
    private static final String CREATE_TABLE_BILLER_ITEMS = "CREATE TABLE "
            + TABLE_BILLER_ITEMS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
             + KEY_TITLE + " TEXT);";
    /**
     * Columns are transactionsType, transactionsTime and transactionsResponse, all TEXT, so
     * addTransaction stores whatever values it is given in those three columns.
     */
    private static final String CREATE_TABLE_TRANSACTIONS = "CREATE TABLE "
            + TABLE_TRANSACTIONS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
    		TABLE_TRANSACTIONSTYPE + " TEXT," + TABLE_TRANSACTIONSTIME + " TEXT," + TABLE_TRANSACTIONSRESPONSE + " TEXT);";
    
    private static final String CREATE_TABLE_BANKACCOUNTS = "CREATE TABLE "
            + TABLE_BANKACCOUNTS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
    		KEY_HOLDERNAME + " TEXT," + KEY_HOLDERNUMBER + " TEXT," + KEY_PHONENUMBER + " TEXT," + KEY_BANKCODE + " TEXT);";
    
    /**
     * Same four columns as bankAccounts, but addCardlex fills only the name and number, so
     * accountPhone and bankCode stay null.
     */
    private static final String CREATE_TABLE_CARDLEX  = "CREATE TABLE " 
    		+TABLE_CARDLEX + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
    		KEY_LEXNAME + " TEXT," + KEY_LEXNUMBER + " TEXT," + KEY_PHONENUMBER + " TEXT," + KEY_BANKCODE + " TEXT);";
    
    /**
     * flag is the only INTEGER column outside the _id keys; the table has no message_time column,
     * so KEY_MESSAGE_TIME cannot be written here.
     */
    private static final String CREATE_TABLE_INBOX = "CREATE TABLE "
            + TABLE_INBOX + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
    		KEY_MESSAGE_TITLE + " TEXT," + KEY_MESSAGE + " TEXT," + KEY_FLAG + " INTEGER," + KEY_MESSAGE_DATE + " TEXT);";
    
    private static final String CREATE_TABLE_CABLE = "CREATE TABLE "
            + TABLE_CABLE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
    		KEY_B_NAME + " TEXT," + KEY_CABLE_PROVIDER + " TEXT,"+ KEY_SMARTCARD + " TEXT);";
    
    /**
     * For electricity, accountName holds the zone, accountNumber the meter number and accountPhone
     * the beneficiary name.
     */
    private static final String CREATE_TABLE_ELECTRICITY = "CREATE TABLE "
            + TABLE_ELECTRICITY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
    		KEY_B_NAME + " TEXT," + KEY_METER_TYPE + " TEXT," + KEY_ZONE + " TEXT," + KEY_METER_NUMBER + " TEXT);";
    
    private static final String CREATE_TABLE_MERCHANT = "CREATE TABLE "
            + TABLE_MERCHANT + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
    		KEY_B_NAME + " TEXT," + KEY_MERCHANT_CODE + " TEXT);";
    
    private static final String CREATE_TABLE_POSTPAID = "CREATE TABLE "
            + TABLE_POSTPAID + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
    		KEY_B_NAME + " TEXT," + KEY_POSTPAID_NUMBER + " TEXT," + KEY_POSTPAID_TELCO + " TEXT);";
    
    /**
     * For utility, accountName holds the company name, accountNumber the service id and
     * accountPhone the beneficiary name.
     */
    private static final String CREATE_TABLE_UTILITY = "CREATE TABLE "
            + TABLE_UTILITY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
    		KEY_COMPANY_NAME + " TEXT," + KEY_PHONENUMBER + " TEXT," + KEY_UTIL_NUMBER + " TEXT);";

    
    /**
     * Set by the first getInstance call and returned to every later caller.
     */
    private static DBHand mInstance = null;
    private SQLiteDatabase db = null;
    private SQLiteDatabase sqldb;
    /**
     * Used to show the No Records dialogs, to delete the database file, and to read and save the
     * migration data; it is the application context when the helper comes from getInstance.
     */
    private final Context mContext;
    
    /**
     * The constructor is public, so calling it directly creates a second helper next to the shared
     * one.
     */
    public DBHand(Context ctx){
    	super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    	this.mContext = ctx;
    }
    
    /**
     * Wraps the application context, so the shared helper does not keep a reference to whichever
     * caller's context came first.
     */
    public static DBHand getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBHand(ctx.getApplicationContext());
        }
        return mInstance;
    }
	
    /**
     * SQLiteOpenHelper runs this only when the database file does not exist yet. It creates all
     * eleven tables and then seeds seven items rows: two transfer rows, then five biller rows.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
    	// Create Tables
		db.execSQL(CREATE_TABLE_ITEMS);
		db.execSQL(CREATE_TABLE_BILLER_ITEMS);
		db.execSQL(CREATE_TABLE_TRANSACTIONS);
		db.execSQL(CREATE_TABLE_BANKACCOUNTS);
		db.execSQL(CREATE_TABLE_CARDLEX);
		db.execSQL(CREATE_TABLE_INBOX);
		db.execSQL(CREATE_TABLE_CABLE);
		db.execSQL(CREATE_TABLE_ELECTRICITY);
		db.execSQL(CREATE_TABLE_MERCHANT);
		db.execSQL(CREATE_TABLE_POSTPAID);
		db.execSQL(CREATE_TABLE_UTILITY);
		
		// Seeding data
		Items t1 = new Items();
		// The Items objects only carry a title and a type into the ContentValues below; they are
		// not stored themselves.
		t1.setTitle("Transfer to Bank Account");
		t1.setType(TRANSFER_TYPE);
		
		Items t3 = new Items();
		t3.setTitle("ATM Cardlex Cash");
		t3.setType(TRANSFER_TYPE);
		
		
		// Values for Transfer Type
		ContentValues values1 = new ContentValues();
		values1.put(KEY_TITLE, t1.title);
		values1.put(KEY_TYPE, t1.type);
		
		
		ContentValues values3 = new ContentValues();
		values3.put(KEY_TITLE, t3.title);
		values3.put(KEY_TYPE, t3.type);
		
		// On a fresh table the insert order sets the ids: Transfer to Bank Account gets 1 and ATM
		// Cardlex Cash gets 2.
		db.insert(TABLE_ITEMS, null, values1);
		
		db.insert(TABLE_ITEMS, null, values3);
		
		//Biller Type
		Items t5 = new Items();
		t5.setTitle("Airtime Postpaid");
		t5.setType(BILLER_TYPE);
		
		//Values for Biller Type
		ContentValues values5 = new ContentValues();
		values5.put(KEY_TITLE, t5.title);
		values5.put(KEY_TYPE, t5.type);
		
		Items t6 = new Items();
		t6.setTitle("Pay Cable TV");
		t6.setType(BILLER_TYPE);
		
		//Values for Biller Type
		ContentValues values6 = new ContentValues();
		values6.put(KEY_TITLE, t6.title);
		values6.put(KEY_TYPE, t6.type);
		
		Items t7 = new Items();
		t7.setTitle("Pay Electricity");
		t7.setType(BILLER_TYPE);
		
		//Values for Biller Type
		ContentValues values7 = new ContentValues();
		values7.put(KEY_TITLE, t7.title);
		values7.put(KEY_TYPE, t7.type);
		
		Items t8 = new Items();
		t8.setTitle("Pay Merchants");
		t8.setType(BILLER_TYPE);
		
		//Values for Biller Type
		ContentValues values8 = new ContentValues();
		values8.put(KEY_TITLE, t8.title);
		values8.put(KEY_TYPE, t8.type);
		
		Items t9 = new Items();
		t9.setTitle("Utilities and Other Bills");
		t9.setType(BILLER_TYPE);
		
		//Values for Biller Type
		ContentValues values9 = new ContentValues();
		values9.put(KEY_TITLE, t9.title);
		values9.put(KEY_TYPE, t9.type);
		
		// The biller rows follow as ids 3 to 7, in the order Airtime Postpaid, Pay Cable TV, Pay
		// Electricity, Pay Merchants, Utilities and Other Bills.
		db.insert(TABLE_ITEMS, null, values5);
		
		db.insert(TABLE_ITEMS, null, values6);
		
		db.insert(TABLE_ITEMS, null, values7);
		
		db.insert(TABLE_ITEMS, null, values8);
		
		db.insert(TABLE_ITEMS, null, values9);
				
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Going from 1 to 2 drops and rebuilds only items and inbox, so bank accounts, cardlex and
		// transactions keep their rows while inbox messages are lost. Any other version pair goes
		// to the else branch.
		if(oldVersion == 1 && newVersion == 2){
			// On upgrade drop older tables and add new tables
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_INBOX);
			
			// This rebuild recreates the items table and inserts the same seed rows, in the same
			// order, as onCreate.
			db.execSQL(CREATE_TABLE_ITEMS);
			db.execSQL(CREATE_TABLE_INBOX);
			// Each pair is {type, title}, so seed[0] goes to the type column and seed[1] to the
			// title column below.
			String[][] seeds = { { TRANSFER_TYPE, "Transfer to Bank Account" }, { TRANSFER_TYPE, "ATM Cardlex Cash" },
					{ BILLER_TYPE, "Airtime Postpaid" }, { BILLER_TYPE, "Pay Cable TV" }, { BILLER_TYPE, "Pay Electricity" },
					{ BILLER_TYPE, "Pay Merchants" }, { BILLER_TYPE, "Utilities and Other Bills" } };
			for (String[] seed : seeds) {
				ContentValues values = new ContentValues();
				values.put(KEY_TITLE, seed[1]);
				values.put(KEY_TYPE, seed[0]);
				db.insert(TABLE_ITEMS, null, values);
			}
		}
		else{
			// On upgrade drop older tables
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSACTIONS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANKACCOUNTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDLEX);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_INBOX);
			// Create new database
			onCreate(db);
		}
	}
	
	/******************* TRANSACTIONS CRUD **********************************/
	public void addTransaction(Transactions transaction){
		// getWritableDatabase reopens the database if an earlier close shut it, so each call can
		// start here after the close at the end.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 values.put(TABLE_TRANSACTIONSTYPE, transaction.transactionType); //transactionType
		 values.put(TABLE_TRANSACTIONSTIME, transaction.transactionTime); //transactionTime
		 values.put(TABLE_TRANSACTIONSRESPONSE, transaction.transactionResponse); //transactionResponse
		 
		db.insert(TABLE_TRANSACTIONS, null, values);
		// Runs after the insert, so the new row always survives. It keeps the 30 highest ids: with
		// ids 1 to 30 stored, adding id 31 removes id 1.
		String qr = "DELETE FROM transactions WHERE _id NOT IN (SELECT _id FROM transactions ORDER BY _id DESC LIMIT 30)";
		db.execSQL(qr);
		// This closes the shared connection. The add, delete and fetch methods open it again
		// through getWritableDatabase or getReadableDatabase, but cursors already handed out from
		// it are left on a closed database.
		db.close();
		
	}
	
	/******************* BANK ACCOUNT CRUD **********************************/
	
	/*
	 * Creating a merchant beneficiary
	 * */
	public long addMerchant(Merchant merchant){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 values.put(KEY_B_NAME, merchant.name); //Name of the beneficiary
		 values.put(KEY_MERCHANT_CODE, merchant.merchantCode); //Merchant Code
		// insert returns the new row id, or -1 if the insert fails. The table has no unique
		// constraint, so checkMerchantBeneficiary is what keeps the same merchant code out twice.
		long merchant_id = db.insert(TABLE_MERCHANT, null, values);
		
		return merchant_id;
	}
	/*
	 * Creating a cardlex 
	 * */
	public long addCardlex(Cardlex cardlex){
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		 values.put(KEY_LEXNAME, cardlex.cardlexName); //cardlex name
		 values.put(KEY_LEXNUMBER, cardlex.cardlexNumber); //cardlex number
		
		// Only name and number are written; the returned id is -1 if the insert fails.
		long lex_id = db.insert(TABLE_CARDLEX, null, values);
		
		return lex_id;
	}
	/*
	 * Creating a Inbox message
	 * */
	public long addInbox(Inbox inbox){
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		 values.put(KEY_MESSAGE_TITLE, inbox.messageTitle); //Message title
		 values.put(KEY_MESSAGE, inbox.message); //Messages content
		 values.put(KEY_MESSAGE_DATE, inbox.messageDate); //Message Date
		 // The flag value is stored in the INTEGER flag column; parseCursorToList later reads it
		 // back as a string.
		 values.put(KEY_FLAG, inbox.flag); //check if message is read or not
				
		long msg_id = db.insert(TABLE_INBOX, null, values);
		
		return msg_id;
	}
	/*
	 * Creating a Bank account
	 * */
	public long addBankAccount(BankAccounts bankAccount){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 values.put(KEY_HOLDERNUMBER, bankAccount.accountNumber); //Bank Account Number
		 values.put(KEY_HOLDERNAME, bankAccount.accountName); //Bank Account Name
		 values.put(KEY_PHONENUMBER, bankAccount.phoneNumber); //Phone number
		 values.put(KEY_BANKCODE, bankAccount.bankCode); //Bank Account bankCode
		
		long account_id = db.insert(TABLE_BANKACCOUNTS, null, values);
		
		return account_id;
	}
	
	public long addUtility(Utility utility){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 // KEY_B_NAME and KEY_PHONENUMBER are the same accountPhone column, so the utility's name
		 // lands in the column the utility table declares as the phone column.
		 values.put(KEY_B_NAME, utility.name); //Utility name
		 values.put(KEY_COMPANY_NAME, utility.companyName); //Company name
		 values.put(KEY_UTIL_NUMBER, utility.serviceId); //Service Id / account number if any
		
		long acc_id = db.insert(TABLE_UTILITY, null, values);
		
		return acc_id;
	}
	
	public long addPostpaid(Postpaid postpaid){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 values.put(KEY_B_NAME, postpaid.name); //Beneficiary Name
		 // The phone number goes into accountNumber, which checkPostpaidBeneficiary and
		 // deletePostpaidBeneficiary match on, and the network goes into accountName.
		 values.put(KEY_POSTPAID_NUMBER, postpaid.phoneNumber); //Phone Number
		 values.put(KEY_POSTPAID_TELCO, postpaid.network); //Network
		
		long acc_id = db.insert(TABLE_POSTPAID, null, values);
		
		return acc_id;
	}
	
	public long addElectricity(Electricity electricity){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 values.put(KEY_B_NAME, electricity.name); //Beneficiary Name
		 values.put(KEY_METER_TYPE, electricity.meterType); //Meter Type
		 values.put(KEY_ZONE, electricity.zoneName); //Zone name
		 // The meter number goes into accountNumber, the column checkElectricityBeneficiary and
		 // deleteElectricityBeneficiary match on.
		 values.put(KEY_METER_NUMBER, electricity.meterNumber); //Meter Number
		
		long acc_id = db.insert(TABLE_ELECTRICITY, null, values);
		
		return acc_id;
	}
	
	public long addCable(Cable cable){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		 values.put(KEY_B_NAME, cable.name); //Beneficiary Name
		 values.put(KEY_CABLE_PROVIDER, cable.cableProvider); //Cable provider
		 // The smart card number goes into accountNumber, the column checkCableBeneficiary and
		 // deleteCableBeneficiary match on.
		 values.put(KEY_SMARTCARD, cable.serviceId); //smart card number
		
		long acc_id = db.insert(TABLE_CABLE, null, values);
		
		return acc_id;
	}
	/*
	 * Delete a Transaction
	 * */
	public void deleteTransaction(long transactionId){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Matches the numeric _id passed in as text. If the id is missing, no row is deleted.
		db.delete(TABLE_TRANSACTIONS, KEY_ID + " = ?",
                new String[] { String.valueOf(transactionId) });
	}
	
	/*
	 * Delete bank account
	 * */
	public void deleteBankBeneficiary(String acc_no){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Removes every bankAccounts row whose accountNumber equals acc_no, so repeated entries
		// for one account all go in a single call.
		db.delete(TABLE_BANKACCOUNTS, KEY_HOLDERNUMBER + " = ?",
                new String[] { acc_no });
	}
	
	/*
	 * check bank beneficiary to avoid duplicates
	 * */
	public boolean checkBankBeneficiary(String acc_no){
		// The result is reversed from the method name: true means no row has this account number
		// and adding is allowed, false means one already exists. For example, after addBankAccount
		// with account number 0123, a call with 0123 returns false.
		boolean notexists = true;
		String query = "SELECT * FROM "+ TABLE_BANKACCOUNTS +" WHERE "+ KEY_HOLDERNUMBER + " = ?";
		Cursor curs = this.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(acc_no) });
		// Only the row count matters; the cursor is closed before returning on both outcomes.
		if(curs != null && curs.getCount() > 0){
			notexists = false;
		}
		if(curs != null) curs.close();
		return notexists;
	}
	
	/*
	 * check cardlex beneficiary to avoid duplicates
	 * */
	public boolean checkCardlexBeneficiary(String acc_no){
		// true means no cardlex row has this accountNumber; false means a duplicate is already
		// stored.
		boolean notexists = true;
		String query = "SELECT * FROM "+ TABLE_CARDLEX +" WHERE "+ KEY_LEXNUMBER + " = ?";
		Cursor curs = this.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(acc_no) });
		if(curs != null && curs.getCount() > 0){
			notexists = false;
		}
		if(curs != null) curs.close();
		return notexists;
	}
	
	/*
	 * check postpaid beneficiary to avoid duplicates
	 * */
	public boolean checkPostpaidBeneficiary(String acc_no){
		// true means no postpaid row uses this phone number, which addPostpaid stored in
		// accountNumber.
		boolean notexists = true;
		String query = "SELECT * FROM "+ TABLE_POSTPAID +" WHERE "+ KEY_POSTPAID_NUMBER + " = ?";
		Cursor curs = this.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(acc_no) });
		if(curs != null && curs.getCount() > 0){
			notexists = false;
		}
		if(curs != null) curs.close();
		return notexists;
	}
	
	/*
	 * check Merchant beneficiary to avoid duplicates
	 * */
	public boolean checkMerchantBeneficiary(String merchant_code){
		// true means no merchant row has this merchant code in accountNumber.
		boolean notexists = true;
		String query = "SELECT * FROM "+ TABLE_MERCHANT +" WHERE "+ KEY_MERCHANT_CODE + " = ?";
		Cursor curs = this.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(merchant_code) });
		if(curs != null && curs.getCount() > 0){
			notexists = false;
		}
		if(curs != null) curs.close();
		return notexists;
	}
	
	/*
	 * check electricity beneficiary to avoid duplicates
	 * */
	public boolean checkElectricityBeneficiary(String acc_no){
		// true means no electricity row has this meter number in accountNumber.
		boolean notexists = true;
		String query = "SELECT * FROM "+ TABLE_ELECTRICITY +" WHERE "+ KEY_METER_NUMBER + " = ?";
		Cursor curs = this.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(acc_no) });
		if(curs != null && curs.getCount() > 0){
			notexists = false;
		}
		if(curs != null) curs.close();
		return notexists;
	}
	
	
	/*
	 * check cable beneficiary to avoid duplicates
	 * */
	public boolean checkCableBeneficiary(String acc_no){
		// true means no cable row has this smart card number in accountNumber.
		boolean notexists = true;
		String query = "SELECT * FROM "+ TABLE_CABLE +" WHERE "+ KEY_SMARTCARD + " = ?";
		Cursor curs = this.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(acc_no) });
		if(curs != null && curs.getCount() > 0){
			notexists = false;
		}
		if(curs != null) curs.close();
		return notexists;
	}
	
	/*
	 * check Utilities beneficiary to avoid duplicates
	 * */
	public boolean checkUtilitiesBeneficiary(String acc_no){
		// true means no utility row has this service id in accountNumber.
		boolean notexists = true;
		String query = "SELECT * FROM "+ TABLE_UTILITY +" WHERE "+ KEY_UTIL_NUMBER + " = ?";
		Cursor curs = this.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(acc_no) });
		if(curs != null && curs.getCount() > 0){
			notexists = false;
		}
		if(curs != null) curs.close();
		return notexists;
	}
	
	/*
	 * Delete cardlex beneficiary
	 * */
	public void deleteCardlexBeneficiary(String acc_no){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Deletes by accountNumber, the same column checkCardlexBeneficiary matches on.
		db.delete(TABLE_CARDLEX, KEY_LEXNUMBER + " = ?",
                new String[] { acc_no });
	}
	
	/*
	 * Delete Postpaid beneficiary
	 * */
	public void deletePostpaidBeneficiary(String acc_no){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Deletes every postpaid row whose accountNumber equals the given phone number.
		db.delete(TABLE_POSTPAID, KEY_POSTPAID_NUMBER + " = ?",
                new String[] { acc_no });
	}
	
	/*
	 * Delete Cable beneficiary
	 * */
	public void deleteCableBeneficiary(String acc_no){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Deletes every cable row whose accountNumber equals the given smart card number.
		db.delete(TABLE_CABLE, KEY_SMARTCARD + " = ?",
                new String[] { acc_no });
	}
	
	/*
	 * Delete Electricity beneficiary
	 * */
	public void deleteElectricityBeneficiary(String acc_no){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Deletes every electricity row whose accountNumber equals the given meter number.
		db.delete(TABLE_ELECTRICITY, KEY_METER_NUMBER + " = ?",
                new String[] { acc_no });
	}
	
	/*
	 * Delete Merchant beneficiary
	 * */
	public void deleteMerchantBeneficiary(String acc_no){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// The argument is matched against the merchant code in accountNumber, not against a bank
		// account number.
		db.delete(TABLE_MERCHANT, KEY_MERCHANT_CODE + " = ?",
                new String[] { acc_no });
	}
	
	/*
	 * Delete Utility beneficiary
	 * */
	public void deleteUtilityBeneficiary(String acc_no){
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every utility row whose accountNumber equals the given service id.
		db.delete(TABLE_UTILITY, KEY_UTIL_NUMBER + " = ?",
                new String[] { acc_no });
	}
	/*
	 * Delete a Inbox message
	 * */
	public void deleteMessageInbox(long messageId){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Deletes by the inbox row's _id, as returned by addInbox.
		db.delete(TABLE_INBOX, KEY_ID + " = ?",
                new String[] { String.valueOf(messageId) });
	}
	
	/*Close database connection*/
	public void closeDB() {
        // getReadableDatabase opens the database if it is not already open, so calling this while
        // closed opens it and then closes it again.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
	
	/*******************fetching of records**********************************/ 	
	/*
	 * Fetch Transactions Group
	 * */
	public Cursor fetchTransactionsGroup(){
		// Newest rows come first; addTransaction's trim keeps at most 30. The caller owns the
		// returned cursor.
		String query = "SELECT * FROM " + TABLE_TRANSACTIONS + " ORDER BY _id DESC";
		return getReadableDatabase().rawQuery(query, null);
	}
	
	/*
	 * Fetch Transactions Children
	 * */
	public Cursor fetchTransactionChildren(String transactionId){
		// The result is null when the query throws, after a No Records dialog has been shown. A
		// query that runs but matches nothing returns an empty cursor, not null.
		Cursor curs = null;
		String query = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_ID + " = ?";
		try{
			curs = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(transactionId) });
		}
		catch(Exception e){
			new AlertDialog.Builder(mContext).setMessage("No Records").setPositiveButton("OK", null).show();
		}
		return curs;
	}
	
	/*
	 * Fetch Item Group
	 * */
	public Cursor fetchGroup(String itemType){
		// itemType is matched against the type column, such as "transfer" or "biller" from the seed
		// rows.
		String query = "SELECT * FROM " + TABLE_ITEMS + " WHERE " + KEY_TYPE + " = ?";
		// String.valueOf turns a null itemType into the text null, which matches no seeded type,
		// so the result is an empty cursor rather than an exception.
		return getReadableDatabase().rawQuery(query, new String[] { String.valueOf(itemType) });
	}
	
	/**
	 * Maps itemKind to a table: 1 bank accounts, 2 cardlex, 3 postpaid, 4 cable, 5 electricity, 6
	 * merchant, 7 utility. Any other value leaves query null, and the result is null if the query
	 * throws.
	 */
	public Cursor fetchChildren(int itemKind){
		String query = null;
		Cursor curs = null;
		switch (itemKind) {
		case 1:
			query = "SELECT * FROM " + TABLE_BANKACCOUNTS;
			break;
			
		case 2:
			query = "SELECT * FROM " + TABLE_CARDLEX;
			break;
			
		case 3:
			query = "SELECT * FROM " + TABLE_POSTPAID;
			break;
			
		case 4:
			query = "SELECT * FROM " + TABLE_CABLE;
			break;
			
		case 5:
			query = "SELECT * FROM " + TABLE_ELECTRICITY;
			break;
			
		case 6:
			query = "SELECT * FROM " + TABLE_MERCHANT;
			break;
			
		case 7:
			query = "SELECT * FROM " + TABLE_UTILITY;
			break;

		default:
			break;
		}
		
		// For an itemKind outside 1 to 7, rawQuery gets a null query; the catch below turns that
		// failure into the dialog and the null return.
		try{
			curs = getReadableDatabase().rawQuery(query, null);
		}
		catch(Exception e){
			new AlertDialog.Builder(mContext).setMessage("No Records").setPositiveButton("OK", null).show();
		}
		
		return curs;
	}
	
	/*
	 * select query for inbox table
	 */
    public List<String[]> selectFromInbox(boolean flag, String table, String[] columns, String selection,String[] selectionArgs, String groupBy, String having,String orderBy, String limit) {
        // The table and clauses all come from the caller, so this works on any table, not only
        // inbox; flag asks for DISTINCT rows and limit caps the row count.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(flag, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        // parseCursorToList closes the cursor itself, so the isClosed check below finds it already
        // closed.
        List<String[]> list = parseCursorToList(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
	
	/**
	 * Turns each row into a String array ordered like getColumnNames, reading every value with
	 * getString, so an INTEGER flag of 1 comes back as "1". A cursor with no rows gives an empty
	 * list. The cursor is closed before returning.
	 */
	public List<String[]> parseCursorToList(Cursor cursor) {
        List<String[]> list = new ArrayList<String[]>();
        String[] columns = cursor.getColumnNames();
        if (cursor.moveToFirst()) {
            do {
                int counter = 0;
                String[] data = new String[columns.length];
                for (String s : columns) {
                    // getColumnIndex is looked up again for each column of each row; counter keeps
                    // data in step with the columns order.
                    data[counter] = cursor.getString(cursor.getColumnIndex(s));
                    counter++;
                }
                list.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
	
	/**
     * *Select query
     */
    public List<String[]> select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Same row-to-array path as selectFromInbox, but without DISTINCT or a limit, and through
        // the readable database.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        List<String[]> list = parseCursorToList(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
    /*The following functions (fetchInboxMessages & fetchInboxMessagesChildren) are for fetching the inbox messages*/
    /*
     * Fetch Inbox messages Group
     * */
    public Cursor fetchInboxMessages(){
    	
    	// Newest message first. Nothing here trims the table; refreshInbox does that.
    	String query = "SELECT * FROM " + TABLE_INBOX + " ORDER BY _id DESC";
    	
    	return getReadableDatabase().rawQuery(query, null);
    }
    
    /*
	 * Fetch Inbox messages Children
	 * */
	public Cursor fetchInboxMessagesChildren(String messageId){
		// Like fetchTransactionChildren: null after a No Records dialog if the query throws,
		// otherwise a cursor with zero or one row.
		Cursor curs = null;
		String query = "SELECT * FROM " + TABLE_INBOX + " WHERE " + KEY_ID + " = ?";
		try{
			curs = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(messageId) });
		}
		catch(Exception e){
			new AlertDialog.Builder(mContext).setMessage("No Records").setPositiveButton("OK", null).show();
		}
		return curs;
	}
	
	public void deleteDatabase(){
		// Deletes the quavano database file by name through the context, not through this helper.
		mContext.deleteDatabase(DATABASE_NAME);
	}
	/*
	 * refresh Inbox messages table to the latest 30 records only 
	 * */
	public void refreshInbox(){
		// Keeps the 30 highest ids, the same rule addTransaction applies. addInbox does not trim,
		// so the inbox can hold more than 30 rows until this runs.
		getWritableDatabase().delete(TABLE_INBOX, KEY_ID + " NOT IN" + " ( SELECT " + KEY_ID + " FROM " + TABLE_INBOX + " ORDER BY " + KEY_ID + " DESC LIMIT 30" + " )", null);
	}
    
	/*migrate old db to new db*/
    
    public boolean migrateOldDb(){
    	// Returns true only when the old store has a phone setup row and at least one card row. In
    	// that case the login data, card list and migration marker are saved, and any old
    	// beneficiaries are added.
    	boolean migrateSetup = false;
    	OldDBMigrate dbMigrate = new OldDBMigrate(mContext);
    	Cursor phoneSetup = dbMigrate.createPhoneSetupCursorToSave();
    	Cursor accountsSetup = dbMigrate.createCardsSetupCursorToSave();
    	Cursor beneficiariesSetup = dbMigrate.createBeneficiaryCursorToSave();
    	
    	String userPhone = "";
		String password = "";
		String otp = "";
		
		// With no phone setup row, nothing is saved, the result stays false, and the three cursors
		// are still closed at the end.
		if(phoneSetup.moveToFirst()){
			userPhone = phoneSetup.getString(phoneSetup.getColumnIndex("phone_setup_mob_no"));
			password = phoneSetup.getString(phoneSetup.getColumnIndex("phone_setup_mem_word"));
			otp = phoneSetup.getString(phoneSetup.getColumnIndex("phone_setup_key"));

			if(accountsSetup.moveToFirst()){
				// The phone number is passed through Util.internationalizeNumber before it is
				// saved; the password and otp are saved unchanged.
				Util.SaveStringData(mContext, "phonenumber", Util.internationalizeNumber(userPhone));
	    		Util.SaveStringData(mContext, "userPassword", password);
	    		Util.SaveStringData(mContext, "otp", otp);
	    		Util.SaveStringData(mContext, "passwordStatus", "enabled");
	    		Util.SaveStringData(mContext, "balanceStatus", "enabled");
	    		Util.SaveStringData(mContext, "loginStatus", "loggedIn");
	    		Util.SaveStringData(mContext, "GCM_REG_CHECK", "GCM_PENDING");
	    		
	    		// accountCounter ends equal to myAccounts.size(), which is the value saved as
	    		// accSize.
	    		int accountCounter = 0;
	    		ArrayList<String> myAccounts = new ArrayList<String>();
				 //get all accounts to a list of string
	    		accountsSetup.moveToFirst();
	            do{	            	
	            	// Each card number is saved with the prefix UNITY-. With three cards, acc0,
	            	// acc1 and acc2 are written and accSize becomes "3".
	            	myAccounts.add("UNITY-"+ accountsSetup.getString(accountsSetup.getColumnIndex("card_number")));
	            	accountCounter++;
	            }while(accountsSetup.moveToNext());
				for(int i=0; i<myAccounts.size(); i++){
					Util.SaveStringData(mContext, ("acc"+i), myAccounts.get(i));
				}
				//Save Account size in shared preference
				Util.SaveStringData(mContext, "accSize", String.valueOf(accountCounter));
				
				// The result is set before the beneficiaries are read, so an old store with no
				// beneficiaries still counts as migrated.
				migrateSetup = true;
				Util.SaveStringData(mContext, "migratedOldData", "enabled");
				
				if(beneficiariesSetup.moveToFirst()){
					beneficiariesSetup.moveToFirst();
					do{
						BankAccounts bankAccounts = new BankAccounts();
						// The old beneficiary rows carry only a name, account and bank, so the
						// phone number is left as an empty string.
						bankAccounts.setPhoneNumber("");
						bankAccounts.setAccountName(beneficiariesSetup.getString(beneficiariesSetup.getColumnIndex("name")));
						bankAccounts.setAccountNumber(beneficiariesSetup.getString(beneficiariesSetup.getColumnIndex("account")));
						bankAccounts.setBankCode(beneficiariesSetup.getString(beneficiariesSetup.getColumnIndex("bank")));
						
						// addBankAccount is called without checkBankBeneficiary, so every old
						// beneficiary row becomes a new bankAccounts row each time this runs.
						addBankAccount(bankAccounts);
						
					}while(beneficiariesSetup.moveToNext());
					
				}

			}
		}
    
	// All three cursors are closed on every path, including when the phone or card cursor was
	// empty.
	phoneSetup.close();
	accountsSetup.close();
	beneficiariesSetup.close();
	return migrateSetup;
	}
}

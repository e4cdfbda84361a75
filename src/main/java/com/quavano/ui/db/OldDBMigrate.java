/*
 * Opens an existing SQLite database through SQLiteOpenHelper and runs three read-only queries,
 * returning each result as a Cursor. onCreate and onUpgrade are empty, so the helper never creates
 * or alters tables, and the queries rely on fbl, bank, phone_setup and card already existing.
 * getInstance hands out one shared helper built on the application context. Each returned cursor
 * belongs to the caller, who must close it.
 */
package com.quavano.ui.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OldDBMigrate extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "quavano1.db";
	private static final int DATABASE_VERSION = 1;
	private final Context mContext;
	private static OldDBMigrate mInstance = null;


	public OldDBMigrate(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}
	public static OldDBMigrate getInstance(Context ctx) {

		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (mInstance == null) {
			mInstance = new OldDBMigrate(ctx.getApplicationContext());
		}
		return mInstance;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	public Cursor createBeneficiaryCursorToSave(){

		String selectCard = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// The inner join drops any account row whose fbl_bank_id has no matching bank_id, and the
		// aliases let callers read columns as name, account and bank.
		selectCard = "SELECT fbl.fbl_name" + " AS name, fbl.fbl_number AS account, bank.bank_code AS bank FROM fbl INNER JOIN bank ON" +
				" fbl.fbl_bank_id=bank.bank_id WHERE fbl.fbl_category=" +
				"'Account'";


		Cursor cur = db.rawQuery(selectCard, null);
		return cur;

	}
	public Cursor createPhoneSetupCursorToSave(){



		SQLiteDatabase db = this.getReadableDatabase();
		String sql6 = "SELECT phone_setup_key, phone_setup_mob_no, " +
				"phone_setup_mem_word FROM phone_setup";
		// A null selection-args array is valid here because the SQL has no placeholders.
		Cursor cur = db.rawQuery(sql6, null);
		return cur;

	}

	public Cursor createCardsSetupCursorToSave(){
		SQLiteDatabase db = this.getReadableDatabase();
		String selectCard = "SELECT card_number FROM card";
		Cursor cur = db.rawQuery(selectCard,null);

		return cur;

	}
}

/*
 * Checks that the database of an older install is carried into the current store. The test builds
 * a version-1 SQLite file, quavano1.db, with phone_setup, card, bank and fbl rows, and runs
 * DBHand.migrateOldDb on it. It then reads the results back through Util's stored strings and
 * DBHand.fetchChildren. The phone number is expected to come back with 234 in place of its leading
 * zero. Of the two fbl rows, only the Account beneficiary is expected to carry over, with its bank
 * code looked up by bank id.
 */
package com.quavano.ui.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavano.ui.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MigrateOldDbTest {

    @Test
    public void anOlderInstallsPhoneAccountsAndBeneficiariesAreCarriedForward() {
        // The activity supplies the Context, and the old file is created at that context's
        // database path, where migrateOldDb is expected to find it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("quavano1.db"), null);
        old.execSQL("CREATE TABLE phone_setup (phone_setup_key TEXT, phone_setup_mob_no TEXT, phone_setup_mem_word TEXT)");
        old.execSQL("CREATE TABLE card (card_number TEXT)");
        old.execSQL("CREATE TABLE bank (bank_id INTEGER, bank_code TEXT)");
        old.execSQL("CREATE TABLE fbl (fbl_name TEXT, fbl_number TEXT, fbl_bank_id INTEGER, fbl_category TEXT)");
        old.execSQL("INSERT INTO phone_setup VALUES ('K123', '08031234567', 'secret')");
        old.execSQL("INSERT INTO card VALUES ('0123456789'), ('0123456790')");
        old.execSQL("INSERT INTO bank VALUES (1, '058')");
        old.execSQL("INSERT INTO fbl VALUES ('TUNDE BAKARE', '0011223344', 1, 'Account'), ('MTN', '0803', 1, 'Airtime')");
        // Version 1 marks the file as the old schema, and it is closed before the migration runs
        // so the test holds no handle on it.
        old.setVersion(1);
        old.close();

        assertTrue(new DBHand(activity).migrateOldDb());

        assertEquals("2348031234567", Util.retriveStringData(activity, "phonenumber"));
        // accSize matches the number of card rows inserted, two here.
        assertEquals("2", Util.retriveStringData(activity, "accSize"));
        // acc1 is expected to hold the second card inserted, 0123456790, with a UNITY- prefix.
        assertEquals("UNITY-0123456790", Util.retriveStringData(activity, "acc1"));
        assertEquals("enabled", Util.retriveStringData(activity, "migratedOldData"));
        Cursor c = new DBHand(activity).fetchChildren(1);
        // Of the two fbl rows only the Account one is expected under parent 1, so the count is 1
        // and the Airtime row is left out.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("TUNDE BAKARE", c.getString(c.getColumnIndex("accountName")));
        // The bank code is not stored on the fbl row; it comes from the bank row whose bank_id
        // matches fbl_bank_id 1.
        assertEquals("058", c.getString(c.getColumnIndex("bankCode")));
        c.close();
    }
}

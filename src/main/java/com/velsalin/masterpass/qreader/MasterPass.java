/*
 * Builds the Intent that opens the QR payment scanner, passing app id, alias, account number and
 * phone as extras.
 */
package com.velsalin.masterpass.qreader;

import android.content.Context;
import android.content.Intent;

import com.velsalin.masterpass.qreader.ui.MasterPassQRActivity;

public class MasterPass {
     /**
      * The scanner reads these same key strings as literals, so a change here must be mirrored
      * there.
      */
     public static final String APP_ID = "key appid";
    public static final String ALIAS = "key alias";
    public static final String ACCOUNT_NUM = "key account num";
    public static final String PHONE = "key phone";


    public static Intent getIntent(Context context, String appid, String alias, String acn_no, String phone_no){
        Intent masterpassIntent = new Intent(context, MasterPassQRActivity.class);

        masterpassIntent.putExtra(APP_ID,appid)
                .putExtra(ALIAS,alias)
                .putExtra(ACCOUNT_NUM,acn_no)
                .putExtra(PHONE,phone_no);
        return masterpassIntent;
    }

}

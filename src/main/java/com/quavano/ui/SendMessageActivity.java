/*
 * Collects a message receiver's name and mobile number, either typed or picked from the device
 * contacts, and passes them to FinalMessageActivity. Touches call touch() on the Unity application
 * object and clear its timer-finished flag; onResume sends the user to Login in a fresh task once
 * that flag is set. The Push API field is filled by Dagger injection in onCreate.
 */
package com.quavano.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.retrofit.Push;
import com.quavano.ui.util.Util;

import javax.inject.Inject;

/**
 * Picks the receiver of a new message, typed or from the contacts, and opens FinalMessageActivity
 * to write it.
 */
public class SendMessageActivity extends AppCompatActivity {
    /**
     * Request code for the contact picker; onActivityResult reads a contact only when the result
     * carries this code.
     */
    final int PICK_CONTACT = 1000;
    EditText receiverNameField, receiverMobileField;
    ImageView plusButton;
    Button nextButton;
    @Inject
    Push pushApi;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            // The stored app token is removed before Login starts, and the cleared task keeps this
            // screen unreachable by Back.
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmessageactivity);

        // Injection must run before pushApi is read; the component is built with the push
        // gateway's base address.
        DaggerUtil.getApiComponent("https://www.pushgateway.example/Push/").inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        receiverNameField = (EditText) findViewById(R.id.receiver_name);
        receiverMobileField = (EditText) findViewById(R.id.receiver_mobile);

        plusButton = (ImageView) findViewById(R.id.plus_button);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the phone content type makes the picker return a phone data row, which
                // is what lets the query below read DISPLAY_NAME and NUMBER.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a field holding only spaces counts as empty.
                String name = receiverNameField.getText().toString().trim();
                String mobile = receiverMobileField.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile)) {
                    AlertHelper.Alert(getString(R.string.ensure_fields), SendMessageActivity.this);
                } else {
                    Util.hideKeyboard(SendMessageActivity.this, v);
                    Intent intent = new Intent(SendMessageActivity.this, FinalMessageActivity.class);
                    intent.putExtra("receiverName", name);
                    // The receiver's number goes through Util.internationalizeNumber before the
                    // handoff, whatever form it was typed in.
                    intent.putExtra("receiverMobile", Util.internationalizeNumber(mobile));
                    startActivity(intent);
                    // Finishing here means Back from FinalMessageActivity does not return to this
                    // picker screen.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves both fields as they were.
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // The URI returned by the picker is queried for just the two columns needed; a null
            // cursor fills nothing.
            Cursor c = getContentResolver().query(data.getData(), projection, null, null, null);
            if (c != null) {
                // Only the first row is read; an empty cursor leaves the fields unchanged.
                if (c.moveToFirst()) {
                    receiverNameField.setText(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    receiverMobileField.setText(Util.internationalizeNumber(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                }
                // The cursor is closed whether or not a row was found.
                c.close();
            }
        }
    }
}

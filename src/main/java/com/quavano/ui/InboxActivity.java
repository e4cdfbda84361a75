/*
 * Shows the inbox table as an expandable list. Group rows come from fetchInboxMessages, and each
 * group's children come from fetchInboxMessagesChildren, keyed by the group's _id. fillData must
 * run before the adapter is attached, because it creates helper, expand and mAdapter. The group
 * cursor is replaced on every resume and detached on pause. A child tap splits the row's title
 * into a name and a number, and a long press deletes a message after confirmation.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.util.Util;

/**
 * The signed-in twin of InboxLogin: the same inbox list, whose child tap opens ReplyMessageActivity.
 */
public class InboxActivity  extends ActionBarActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {

    ExpandableListView expand;
    Cursor mGroupsCursor;
    MyExpandableDataAdapter mAdapter;
    /**
     * Static, so all instances share it. fillData reassigns it, and the inner adapter's
     * getChildrenCursor reads it.
     */
    static DBHand helper;

    public Unity getApp()
    {
        return (Unity) getApplication();
    }
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(getApp().isTimerFinished())
        {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this,"apptoken");
            Intent loginIntent= new Intent(this,Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        // A fresh query runs on each resume; changeCursor closes the previous group cursor.
        mGroupsCursor = helper.fetchInboxMessages();
        mAdapter.changeCursor(mGroupsCursor);
        mAdapter.notifyDataSetChanged();
    }

    public void onPause() {
        super.onPause();
        // Passing null closes the current cursor while the screen is hidden, and onResume supplies
        // a new one.
        mAdapter.changeCursor(null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inboxactivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fillData();
        expand.setAdapter(mAdapter);
        expand.setOnGroupClickListener(this);
        expand.setOnChildClickListener(this);
        expand.setOnItemLongClickListener(this);
    }

    public void fillData() {
        helper = new DBHand(this);
        mGroupsCursor = helper.fetchInboxMessages();

        expand = (ExpandableListView) findViewById(R.id.listview_messageInbox);

        // Group rows bind title, date and _id. The _id goes into textIng so a long press can read
        // which message the row is. Child rows bind the message and the title.
        mAdapter = new MyExpandableDataAdapter(mGroupsCursor, this,
                R.layout.messaging_group,
                R.layout.messaging_child,
                new String [] {"message_title","message_date","_id"},
                new int[] { R.id.textView1234,R.id.textView12345,R.id.textIng},
                new String[] { "message","message_title" },
                new int[] { R.id.datItem,R.id.title } 
        );
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        TextView nameField = (TextView) v.findViewById(R.id.title);
        String mName = nameField.getText().toString();
        String mobNo="";
        String userName="";
        // The title is split on single spaces. The last word becomes the number and the rest,
        // rejoined with spaces, becomes the name: "first second 123" gives "first second" and
        // "123". A one-word title leaves both empty.
        String[] test=mName.split(" ");
        if(test.length>1){
            for (int i=0; i<test.length; i++){
                if (i == test.length - 1) {
                    mobNo=test[i];
                } else {
                    if (userName.length()==0){
                        userName=userName+test[i];
                    }else {
                        userName=userName+" "+test[i];
                    }

                }
            }
        }
        Intent intent = new Intent(this, ReplyMessageActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("mobNo", Util.internationalizeNumber(mobNo));

        startActivity(intent);
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand or collapse the group as usual.
        return false;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete this message?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TextView idView = (TextView) view.findViewById(R.id.textIng);
                String idText;
                // A row without a textIng view takes the adapter's group id for the group at that
                // flat list position.
                if (idView == null) {
                    idText = String.valueOf(mAdapter.getGroupId(ExpandableListView.getPackedPositionGroup(expand.getExpandableListPosition(position))));
                } else {
                    idText = idView.getText().toString();
                }

                // The id text must parse as a long. After the delete, the cursor is queried again
                // so the removed row disappears.
                long messageId=Long.parseLong(idText);
                helper.deleteMessageInbox(messageId);
                mGroupsCursor = helper.fetchInboxMessages();
                mAdapter.changeCursor(mGroupsCursor);
                mAdapter.notifyDataSetChanged();

            }
        });
        builder.setNegativeButton("Cancel", null);

        builder.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public class MyExpandableDataAdapter extends SimpleCursorTreeAdapter {

        public MyExpandableDataAdapter(Cursor cursor, Context context, int groupLayout,
                                       int childLayout, String[] groupFrom, int[] groupTo, String[] childrenFrom,
                                       int[] childrenTo) {
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
                    childrenFrom, childrenTo);
        }

        /**
         * Called for each group whose children are needed. It passes that group's _id as a string
         * to the helper.
         */
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            return helper.fetchInboxMessagesChildren(groupCursor.getString(groupCursor.getColumnIndex("_id")));
        }
    }
}

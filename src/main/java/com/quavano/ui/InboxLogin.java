/*
 * Shows the inbox stored in the local database as an expandable list, where each group row is a
 * message and its children are fetched per group by the row's _id. onCreate creates the database
 * helper, builds the list and adapter through fillData, then registers this activity for group,
 * child and long-press events. Tapping a child opens the reply screen with a name and number taken
 * from the child's title. A long press asks for confirmation, deletes a message and reloads the
 * list. The cursor is fetched again on every resume and detached on pause, and a finished app
 * timer on resume clears the stored token and starts the login screen in a new task.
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
import android.widget.ListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.util.Util;

public class InboxLogin  extends ActionBarActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = InboxActivity.class.getName();


    ExpandableListView expand;
    Cursor mGroupsCursor;
    MyExpandableDataAdapter mAdapter;
    ListView listView;
    /**
     * Static so the inner adapter's getChildrenCursor can query children; it is reassigned in both
     * onCreate and fillData.
     */
    static DBHand helper;

    String[] values;

    public Unity getApp()
    {
        return (Unity) getApplication();
    }
    /**
     * Every touch calls touch on the application object and clears its timer-finished flag, which
     * is the flag onResume checks.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag is set, the token is removed and login starts with CLEAR_TASK, but
        // execution still continues to reload the cursor below.
        if(getApp().isTimerFinished())
        {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this,"apptoken");
            Intent loginIntent= new Intent(this,Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        // A new group cursor is fetched on every resume, because onPause detaches the adapter's
        // cursor by passing null.
        mGroupsCursor = helper.fetchInboxMessages();
        mAdapter.changeCursor(mGroupsCursor);
        mAdapter.notifyDataSetChanged();
    }

    public void onPause() {
        super.onPause();
        mAdapter.changeCursor(null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox_login);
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

        // The helper must exist before fillData and before any child cursor is requested.
        helper = new DBHand(this);
        fillData();
        // expand is only assigned inside fillData, so fillData must run before these calls or they
        // fail on null.
        expand.setAdapter(mAdapter);
        expand.setOnGroupClickListener(this);
        expand.setOnChildClickListener(this);
        expand.setOnItemLongClickListener(this);
    }


    /**
     * The group columns title, date and _id fill the three group TextViews in order, and the child
     * columns message and title fill the two child views; textIng therefore holds the row _id that
     * the long-press delete reads.
     */
    public void fillData() {
        helper = new DBHand(this);
        mGroupsCursor = helper.fetchInboxMessages();

        expand = (ExpandableListView) findViewById(R.id.listview_messageInbox);



        mAdapter = new MyExpandableDataAdapter(mGroupsCursor, this,
                R.layout.messaging_group, // Your XML file for a group
                R.layout.messaging_child, // Your XML file for your child item
                new String [] {"message_title","message_date","_id"}, // Columns you want to show in
                // your
                // group parent
                new int[] { R.id.textView1234,R.id.textView12345,R.id.textIng}, // Where to go them your parent item
                new String[] { "message","message_title" }, // Columns you want to show in your child item
                new int[] { R.id.datItem,R.id.title }  // Where to show them in your child item
        );
    }





    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        TextView view=(TextView) v.findViewById(R.id.textViewer);
        TextView nameField = (TextView) v.findViewById(R.id.title);
        String mName = nameField.getText().toString();
        String mobNo="";
        String userName="";
        // The title holds the sender's name followed by the phone number as the last word
        String[] test=mName.split(" ");
        // A title with a single word (or an empty one) leaves both strings empty, and the reply
        // screen still opens with those empty values.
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
        Intent intent = new Intent(this, ReplyMessageLogin.class);
        intent.putExtra("userName", userName);
        intent.putExtra("mobNo", Util.internationalizeNumber(mobNo));

        startActivity(intent);
        // Returning true marks the child click as handled.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves the default expand and collapse behaviour in place.
        return false;
    }

    /**
     * position is the flat index across group rows and any expanded child rows, not a group index.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete this message?");
        // Add the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The id is read from the pressed row's textIng; if absent, the id of the group
                // that the pressed row belongs to is used.
                TextView idView = (TextView) view.findViewById(R.id.textIng);
                String idText;
                if (idView == null) {
                    // getExpandableListPosition turns the flat position into a packed position,
                    // whose group part then selects the adapter's group id.
                    idText = String.valueOf(mAdapter.getGroupId(ExpandableListView.getPackedPositionGroup(
                            expand.getExpandableListPosition(position))));
                } else {
                    idText = idView.getText().toString();
                }

                // parseLong throws NumberFormatException if the text is empty or not a number.
                long messageId=Long.parseLong(idText);
                helper.deleteMessageInbox(messageId);
                // The list is fetched again after the delete so the removed row disappears from
                // it.
                mGroupsCursor = helper.fetchInboxMessages();
                mAdapter.changeCursor(mGroupsCursor);
                mAdapter.notifyDataSetChanged();

            }
        });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton("Cancel", null);

        // Create the AlertDialog
        builder.create();
        builder.show();
        // Returning true consumes the long press.
        return true;
    }

    public class MyExpandableDataAdapter extends SimpleCursorTreeAdapter {
        Context mContext;

        public MyExpandableDataAdapter(Cursor cursor, Context context, int groupLayout,
                                       int childLayout, String[] groupFrom, int[] groupTo, String[] childrenFrom,
                                       int[] childrenTo) {
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
                    childrenFrom, childrenTo);
            mContext = context;
        }

        /**
         * Called when a group is expanded, with groupCursor positioned on that group's row; the
         * children are looked up by that row's _id column.
         */
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Given the group, we return a cursor for all the children within that
            // group
            groupCursor.getString(0);
            return helper.fetchInboxMessagesChildren(groupCursor.getString(groupCursor.getColumnIndex("_id")));
        }
    }
}

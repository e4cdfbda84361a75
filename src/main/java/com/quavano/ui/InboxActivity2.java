/*
 * Builds the thread list from the inbox table on each resume and opens a reply screen for the
 * tapped thread. threads is the list SimpleAdapter reads, so fillThreads clears and refills it in
 * place and then notifies the adapter. openThread turns a title into the name and num extras the
 * reply screen receives, and the support button passes a fixed title. The inactivity timer check
 * sends the user to Login as on the other screens.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message threads of the local inbox, newest first, one per message title. A thread opens
 * ReplyToMessageFinalActivity; a new message starts at SendMessageActivity.
 */
public class InboxActivity2 extends AppCompatActivity {
    ListView threadList;
    Button btnNewMessage, btnSupport;
    List<Map<String, String>> threads = new ArrayList<>();
    SimpleAdapter adapter;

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
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Refilling on each resume shows messages added while another screen was on top.
        fillThreads();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inboxactivity2);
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

        threadList = (ListView) findViewById(R.id.listview_threads);
        // Each row shows its map's "title" in text1 and its "message" in text2.
        adapter = new SimpleAdapter(this, threads, android.R.layout.simple_list_item_2,
                new String[]{"title", "message"}, new int[]{android.R.id.text1, android.R.id.text2});
        threadList.setAdapter(adapter);
        threadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes threads directly to find that row's title.
                openThread(threads.get(position).get("title"));
            }
        });

        btnNewMessage = (Button) findViewById(R.id.btnNewMessage);
        btnNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InboxActivity2.this, SendMessageActivity.class));
            }
        });

        btnSupport = (Button) findViewById(R.id.btnSupport);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThread("SUPPORT");
            }
        });
    }

    /**
     * One row per title, showing its latest message.
     */
    private void fillThreads() {
        threads.clear();
        List<String[]> rows = new DBHand(this).select("inbox",
                new String[]{"message_title", "message", "MAX(_id)"},
                null, null, "message_title", null, "MAX(_id) DESC");
        // row[0] and row[1] follow the requested column order, title then message. The MAX(_id)
        // column is used only for grouping order and is not shown.
        for (String[] row : rows) {
            Map<String, String> thread = new HashMap<>();
            thread.put("title", row[0]);
            thread.put("message", row[1]);
            threads.add(thread);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A user thread is titled "<name> <phone>": the last word is the phone. The support thread is
     * titled "SUPPORT".
     */
    private void openThread(String title) {
        String name = title;
        String num = "";
        // The support title is matched after trimming and without regard to case, and it always
        // gets an empty number.
        if (title.trim().equalsIgnoreCase("SUPPORT")) {
            name = "SUPPORT";
        } else if (title.lastIndexOf(' ') > 0) {
            name = title.substring(0, title.lastIndexOf(' '));
            num = title.substring(title.lastIndexOf(' ') + 1);
        }
        Intent intent = new Intent(this, ReplyToMessageFinalActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("num", num);
        startActivity(intent);
    }
}

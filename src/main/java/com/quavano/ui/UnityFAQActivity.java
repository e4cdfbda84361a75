/*
 * Shows twelve FAQ questions whose answers expand and collapse when a question is tapped, plus a
 * navigation icon and a toolbar back arrow. onCreate looks up all twenty-four question and answer
 * views and the icon. setListeners then registers the activity itself as click listener for the
 * twelve questions and the icon, and onClick dispatches by view id. Answers start in whatever
 * visibility the layout gives them. Like the other screens, it reports user interaction to the
 * Unity application and logs out to Login in onResume once the inactivity timer has finished.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.util.Util;

public class UnityFAQActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The fields come in pairs: txtFaqqN is the tappable question and txtFaqaN is the answer it
     * toggles, for N from 1 to 12.
     */
    TextView txtFaqq1;
    TextView txtFaqa1;
    TextView txtFaqq2;
    TextView txtFaqa2;
    TextView txtFaqq3;
    TextView txtFaqa3;
    TextView txtFaqq4;
    TextView txtFaqa4;
    TextView txtFaqq5;
    TextView txtFaqa5;
    TextView txtFaqq6;
    TextView txtFaqa6;
    TextView txtFaqq7;
    TextView txtFaqa7;
    TextView txtFaqq8;
    TextView txtFaqa8;
    TextView txtFaqq9;
    TextView txtFaqa9;
    TextView txtFaqq10;
    TextView txtFaqa10;
    TextView txtFaqq11;
    TextView txtFaqa11;
    TextView txtFaqq12;
    TextView txtFaqa12;

    ImageView imageNav;

    /**
     * The cast to Unity only succeeds when Unity is the app's application class, and the timer
     * calls below rely on it.
     */
    public Unity getApp(){
        return (Unity)getApplication();
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Each interaction calls touch() and clears the finished flag, so a user who keeps reading
        // this page is not logged out on the next resume.
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // The flag is reset before Login starts, so the next resume check sees false. The apptoken
        // is removed, and CLEAR_TASK with NEW_TASK wipes the back stack.
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(UnityFAQActivity.this, "apptoken");
            Intent loginIntent = new Intent(UnityFAQActivity.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_faq);
        Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        // A null title leaves only the back arrow, which calls onBackPressed.
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                onBackPressed();
            }
        });
        txtFaqq1 = (TextView)findViewById(R.id.txtFaqq1);
        txtFaqa1 = (TextView)findViewById(R.id.txtFaqa1);
        txtFaqq2 = (TextView)findViewById(R.id.txtFaqq2);
        txtFaqa2 = (TextView)findViewById(R.id.txtFaqa2);
        txtFaqq3 = (TextView)findViewById(R.id.txtFaqq3);
        txtFaqa3 = (TextView)findViewById(R.id.txtFaqa3);
        txtFaqq4 = (TextView)findViewById(R.id.txtFaqq4);
        txtFaqa4 = (TextView)findViewById(R.id.txtFaqa4);
        txtFaqq5 = (TextView)findViewById(R.id.txtFaqq5);
        txtFaqa5 = (TextView)findViewById(R.id.txtFaqa5);
        txtFaqq6 = (TextView)findViewById(R.id.txtFaqq6);
        txtFaqa6 = (TextView)findViewById(R.id.txtFaqa6);
        txtFaqq7 = (TextView)findViewById(R.id.txtFaqq7);
        txtFaqa7 = (TextView)findViewById(R.id.txtFaqa7);
        txtFaqq8 = (TextView)findViewById(R.id.txtFaqq8);
        txtFaqa8 = (TextView)findViewById(R.id.txtFaqa8);
        txtFaqq9 = (TextView)findViewById(R.id.txtFaqq9);
        txtFaqa9 = (TextView)findViewById(R.id.txtFaqa9);
        txtFaqq10 = (TextView)findViewById(R.id.txtFaqq10);
        txtFaqa10 = (TextView)findViewById(R.id.txtFaqa10);
        txtFaqq11 = (TextView)findViewById(R.id.txtFaqq11);
        txtFaqa11 = (TextView)findViewById(R.id.txtFaqa11);
        txtFaqq12 = (TextView)findViewById(R.id.txtFaqq12);
        txtFaqa12 = (TextView)findViewById(R.id.txtFaqa12);
        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        // setListeners must run after every findViewById above, because it dereferences each
        // field; calling it earlier would throw NullPointerException.
        setListeners();
    }

    /**
     * Only the question views and the nav icon get this listener. This code never registers the
     * answer views, so tapping an open answer does not go through onClick.
     */
    private void setListeners() {
        txtFaqq1.setOnClickListener(this);
        txtFaqq2.setOnClickListener(this);
        txtFaqq3.setOnClickListener(this);
        txtFaqq4.setOnClickListener(this);
        txtFaqq5.setOnClickListener(this);
        txtFaqq6.setOnClickListener(this);
        txtFaqq7.setOnClickListener(this);
        txtFaqq8.setOnClickListener(this);
        txtFaqq9.setOnClickListener(this);
        txtFaqq10.setOnClickListener(this);
        txtFaqq11.setOnClickListener(this);
        txtFaqq12.setOnClickListener(this);
        imageNav.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Switching on the id works because each R.id constant is distinct. Ids with no case are
        // ignored, since there is no default branch.
        switch (v.getId()) {
            case R.id.txtFaqq1:
                // All twelve cases share one toggle rule: GONE becomes VISIBLE, and VISIBLE or
                // INVISIBLE becomes GONE. A collapsed answer therefore takes no space in the
                // layout.
                if(txtFaqa1.getVisibility() == View.GONE) {
                    txtFaqa1.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa1.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq2:
                if(txtFaqa2.getVisibility() == View.GONE) {
                    txtFaqa2.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa2.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq3:
                if(txtFaqa3.getVisibility() == View.GONE) {
                    txtFaqa3.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa3.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq4:
                if(txtFaqa4.getVisibility() == View.GONE) {
                    txtFaqa4.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa4.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq5:
                if(txtFaqa5.getVisibility() == View.GONE) {
                    txtFaqa5.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa5.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq6:
                if(txtFaqa6.getVisibility() == View.GONE) {
                    txtFaqa6.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa6.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq7:
                if(txtFaqa7.getVisibility() == View.GONE) {
                    txtFaqa7.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa7.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq8:
                if(txtFaqa8.getVisibility() == View.GONE) {
                    txtFaqa8.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa8.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq9:
                if(txtFaqa9.getVisibility() == View.GONE) {
                    txtFaqa9.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa9.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq10:
                if(txtFaqa10.getVisibility() == View.GONE) {
                    txtFaqa10.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa10.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq11:
                if(txtFaqa11.getVisibility() == View.GONE) {
                    txtFaqa11.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa11.setVisibility(View.GONE);
                }
                break;
            case R.id.txtFaqq12:
                if(txtFaqa12.getVisibility() == View.GONE) {
                    txtFaqa12.setVisibility(View.VISIBLE);
                } else {
                    txtFaqa12.setVisibility(View.GONE);
                }
                break;
            case R.id.imgNavIcon:
                // NavigationActivity is started without finish(), so Back from it returns to the
                // FAQ.
                Intent intentNav = new Intent(UnityFAQActivity.this, NavigationActivity.class);
                startActivity(intentNav);
                break;
        }
    }
}

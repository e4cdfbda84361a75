/*
 * Shows the terms and conditions with an accept checkbox. Next opens SignUp and closes this screen
 * only when the box is ticked; otherwise an alert asks the user to accept. The screen shares the
 * inactivity logout used by the other screens.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.util.Util;

public class UnityDisclaimerActivity extends AppCompatActivity implements View.OnClickListener{

    private CheckBox chkBoxAccept;
    private Button btnNext;

    public Unity getApp(){
        return (Unity)getApplication();
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // When the timer has finished, the apptoken is removed and Login opens as the only
        // activity in a new task.
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(UnityDisclaimerActivity.this, "apptoken");
            Intent loginIntent = new Intent(UnityDisclaimerActivity.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_disclaimer);
        chkBoxAccept = (CheckBox)findViewById(R.id.chkBoxAccept);
        btnNext = (Button)findViewById(R.id.btnNext);
        assert btnNext != null;
        btnNext.setOnClickListener(this);
    }

    /**
     * The activity is its own click listener, so the view id picks the action. Only btnNext is
     * registered, and any other id falls through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                if(chkBoxAccept.isChecked()) {
                    Intent intent = new Intent(this, SignUp.class);
                    startActivity(intent);
                    // Finishing here means Back from SignUp does not return to the disclaimer.
                    this.finish();
                }
                else
                {
                    AlertHelper.Alert("Please Ensure you accept the terms and conditions", this);
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Shows a calendar and returns the picked day to the calling activity as a formatted string extra.
 * The activity closes on the first pick or on Cancel. onCreate sets the layout before initViews,
 * because the view lookups there need the layout to be inflated.
 */
package com.quavano.ui.airline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.imanoweb.calendarview.CalendarListener;
import com.imanoweb.calendarview.CustomCalendarView;
import com.quavano.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSelectionActivity extends ActionBarActivity implements View.OnClickListener{

    /*********** Views *************/
    Button btnCancel;
    CustomCalendarView calendar_view;

    protected void initViews(){
        calendar_view = (CustomCalendarView) findViewById(R.id.calendar_view);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        // Only a selection matters here, since month changes are ignored, and picking a date ends
        // the activity right after the result is set.
        calendar_view.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                // The pattern gives a two-digit day, the month's short name in the default locale
                // and a four-digit year, run together with no separators.
                SimpleDateFormat df = new SimpleDateFormat("ddMMMyyyy");
                String selectedDate = df.format(date);

                // The caller reads the formatted day back under the "DATE" key.
                Intent intent = new Intent();
                intent.putExtra("DATE", selectedDate);
                setResult(AirtimeSelectionActivity.SELECTED_DATE_REQUEST, intent);
                setResult(AirtimeSelectionActivity.SELECTED_DATE_ARRIVAL_REQUEST, intent);

                finish();
            }

            @Override
            public void onMonthChanged(Date date) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);

        initViews();
    }
}

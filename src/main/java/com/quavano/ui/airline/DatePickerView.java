/*
 * Shows a calendar and, as soon as the user picks a day, returns it to the caller as a
 * day/month/year string in the DATE extra and closes.
 */
package com.quavano.ui.airline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.CalendarView;

import com.quavano.ui.R;

public class DatePickerView extends ActionBarActivity implements CalendarView.OnDateChangeListener {

	CalendarView mCalendarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetimepicker);
		mCalendarView = (CalendarView)findViewById(R.id.calvDatePicker);
		mCalendarView.setOnDateChangeListener(this);
	}

	@Override
	public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {

		// CalendarView reports months from 0, hence the +1; parts are not zero-padded.
		final String date =  String.valueOf(dayOfMonth+"/"+(month+1)+"/"+year);
		Intent intent = new Intent(this, AirtimeSelectionActivity.class);
		intent.putExtra("DATE", date);
		// The result code is always SELECTED_DATE_REQUEST; AirtimeSelectionActivity routes dates
		// by its own request code and ignores this value.
		setResult(AirtimeSelectionActivity.SELECTED_DATE_REQUEST, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

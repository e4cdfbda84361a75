// Stand-in for com.imanoweb.calendarview.CustomCalendarView (the CustomCalendarView library, not
// served by any registry). Not the real library: it wraps an android.widget.CalendarView and
// reports the day the user picks to the CalendarListener.
package com.imanoweb.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import java.util.Calendar;

public class CustomCalendarView extends FrameLayout {

    private CalendarListener calendarListener;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CalendarView calendar = new CalendarView(context);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                if (calendarListener != null) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(year, month, dayOfMonth);
                    calendarListener.onDateSelected(c.getTime());
                }
            }
        });
        addView(calendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }
}

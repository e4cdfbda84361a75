// Stand-in for com.imanoweb.calendarview.CustomCalendarView (the CustomCalendarView library, not
// served by any registry). Not the real library: a month title between "<" and ">" buttons that
// turn the month (reported to onMonthChanged), over a grid of the month's days; tapping a day reports
// that date to onDateSelected.
package com.imanoweb.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomCalendarView extends LinearLayout {

    private CalendarListener calendarListener;
    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final GridLayout days;

    /**
     * The AttributeSet only reaches LinearLayout here; the library reads its calendar colour and
     * style attributes from it, which this stub ignores.
     */
    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(turner("<", -1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(turner(">", 1));
        addView(header);
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
        showMonth();
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    private Button turner(String text, final int by) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, by);
                showMonth();
                if (calendarListener != null)
                    calendarListener.onMonthChanged(month.getTime());
            }
        });
        return b;
    }

    private void showMonth() {
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        days.removeAllViews();
        // The leading blank cells assume that weeks start on Sunday, and this stub has no
        // setFirstDayOfWeek, which the library offers.
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++)
            days.addView(new TextView(getContext()));
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            final int day = d;
            TextView b = new TextView(getContext());
            b.setText(String.valueOf(d));
            b.setGravity(Gravity.CENTER);
            b.setPadding(16, 16, 16, 16);
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar c = (Calendar) month.clone();
                    c.set(Calendar.DAY_OF_MONTH, day);
                    if (calendarListener != null)
                        calendarListener.onDateSelected(c.getTime());
                }
            });
            days.addView(b);
        }
    }
}

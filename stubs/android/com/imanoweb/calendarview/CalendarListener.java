// Stand-in for com.imanoweb.calendarview.CalendarListener (the CustomCalendarView library, not
// served by any registry). Not the real library.
package com.imanoweb.calendarview;

import java.util.Date;

public interface CalendarListener {
    void onDateSelected(Date date);

    void onMonthChanged(Date time);
}

/*
 * Builds a Calendar from an optional fixed instant and an optional zone. A null zone gives a
 * calendar in the JVM default zone, and a null instant leaves the calendar at the current time;
 * DEFAULT has both null.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds an optional time and time zone from which a {@link Calendar} is built.
 */
public class CalendarSpec {

    public static final CalendarSpec DEFAULT = new CalendarSpec(null, null);

    public final Long timeInMillis;
    public final TimeZone timeZone;

    public static CalendarSpec getDefault() {
        return DEFAULT;
    }

    public CalendarSpec(Long timeInMillis, TimeZone timeZone) {
        this.timeInMillis = timeInMillis;
        this.timeZone = timeZone;
    }

    /**
     * The parameter shadows the timeZone field, so a caller can pick any zone while keeping the
     * stored instant; toCalendar passes the stored zone instead.
     */
    public Calendar calendarFor(final TimeZone timeZone)
    {
        Calendar calendar = null;

        if (timeZone == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance(timeZone);
        }

        if (timeInMillis != null) {
            calendar.setTimeInMillis(this.timeInMillis);
        }

        return calendar;
    }

    public Calendar toCalendar() {
        return calendarFor(this.timeZone);
    }
}

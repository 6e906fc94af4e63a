package datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the date-time value of the wheel time picker's library (datetime.DateTime): a
 * moment to the minute, printed as "yyyy-MM-dd HH:mm". Only the members the app calls.
 */
public class DateTime {

	private final Calendar calendar = Calendar.getInstance();

	/** month is 1-based. */
	public DateTime(int year, int month, int day, int hour, int minute) {
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
	}
}

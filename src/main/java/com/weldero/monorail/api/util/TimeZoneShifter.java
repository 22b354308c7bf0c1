package com.weldero.monorail.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Shifts a yyyy/MM/dd HH:mm:ss date from the source time zone to the target time zone. A zone not
 * set is the JVM's own.
 */
public class TimeZoneShifter {
	/** Zone of the dates stored in the source database (-st). */
	public static String sourceTZName;

	/** Zone the dates are extracted in (-tt). */
	public static String targetTZName;

	public String shiftDateTime(String dateTime) throws ParseException {
		SimpleDateFormat source = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat target = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (sourceTZName != null) {
			source.setTimeZone(TimeZone.getTimeZone(sourceTZName));
		}
		if (targetTZName != null) {
			target.setTimeZone(TimeZone.getTimeZone(targetTZName));
		}
		return target.format(source.parse(dateTime));
	}
}

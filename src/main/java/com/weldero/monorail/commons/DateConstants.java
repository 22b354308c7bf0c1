package com.weldero.monorail.commons;

/**
 * Dates as the row mappers format them (yyyy/MM/dd HH:mm:ss).
 */
public class DateConstants {
	/** The date that a repository database stores for a null date. */
	public static final String NULL_DATE = "0001/01/01 00:00:00";

	/**
	 * @return true where the formatted date is the null-date placeholder
	 */
	public static boolean valueIsNull(String date) {
		return NULL_DATE.equals(date);
	}
}

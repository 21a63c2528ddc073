// Stand-in for the com.taurus framework, which no registry serves: day bounds in epoch
// seconds, in the machine's zone.
package com.taurus.core.util;

import java.time.LocalDate;
import java.time.ZoneId;

public class DateUtils {

	/** Today's 00:00. */
	public static int getBeginDay() {
		return (int) LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** Tomorrow's 00:00. */
	public static int getEndDay() {
		return (int) LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}
}

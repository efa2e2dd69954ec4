// Stand-in for org.cny.jwf.util.Utils of the outside library org.cny.jwf: static helpers.
package org.cny.jwf.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * The time label of ms: detailed gives "HH:mm" today and "yyyy-MM-dd HH:mm" otherwise; the
	 * compact form gives "HH:mm" today, "MM-dd" this year and "yyyy-MM-dd" before.
	 */
	public static String tmsg(long ms, boolean detailed) {
		Calendar now = Calendar.getInstance(), t = Calendar.getInstance();
		t.setTimeInMillis(ms);
		boolean year = now.get(Calendar.YEAR) == t.get(Calendar.YEAR);
		boolean today = year && now.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR);
		String f;
		if (today) {
			f = "HH:mm";
		} else if (detailed) {
			f = "yyyy-MM-dd HH:mm";
		} else {
			f = year ? "MM-dd" : "yyyy-MM-dd";
		}
		return new SimpleDateFormat(f, Locale.getDefault()).format(new Date(ms));
	}

	/**
	 * Copies all of in to out and returns the byte count.
	 */
	public static long copy(OutputStream out, InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			total += n;
		}
		return total;
	}
}

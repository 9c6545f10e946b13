package com.evbenix.commons.formatter;

import com.evbenix.commons.exceptions.DataHoraInvalidoException;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * All patterns use the JVM default time zone. FastDateFormat instances are cached and thread-safe,
 * so fetching one on each call is cheap.
 */
public class DateTimeFormatter {
	private static final String YYYY_MM_DD = "yyyy-MM-dd";
	private static final String YYYY_MM_DDTHH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss";
	
	private DateTimeFormatter() {
		
	}

	public static String formatDate(Date date) {
		return FastDateFormat.getInstance(YYYY_MM_DD).format(date);
	}

	public static String formatDateTime(Date date) {
		return FastDateFormat.getInstance(YYYY_MM_DDTHH_MM_SS).format(date);
	}

	public static Date parseDate(String stringDate) throws ParseException {
		return FastDateFormat.getInstance(YYYY_MM_DD).parse(stringDate);
	}
	
	public static Date parseDateTime(String stringDate) throws ParseException {
		return FastDateFormat.getInstance(YYYY_MM_DDTHH_MM_SS).parse(stringDate);
	}

  /**
   * Método responsável por convertar a <code>date</code> em String no formato <b>'yyyy-MM-ddTHH:mm:ss'</b>.
   * @param date objeto com a data para ser convertida
   * @param resetTime flag para determinar se deve zerar as horas, para caso onde não queira a parte horário da data.
   * @return a data formatada
   */
	public static String formatDateTime(Date date, boolean resetTime) {
		Date innerDate = date;
		// Clears hour, minute and second in the default time zone. Milliseconds are left, but the
		// output pattern never shows them.
		if (resetTime) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(innerDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			innerDate = cal.getTime();
		}
		return formatDateTime(innerDate);
	}
	
	/**
	 * Accepts any separators, because only digits are kept. A plain date such as "yyyy-MM-dd"
	 * keeps 8 digits and gets "000000" appended, which means midnight. A full date-time keeps 14
	 * digits. Null, blank or unparsable input throws DataHoraInvalidoException.
	 */
	public static Date parse(String date) throws DataHoraInvalidoException {
		Date dataHora;
		String innerDate = date;
		if ( innerDate != null && !innerDate.trim().isEmpty()) {
			innerDate = innerDate.replaceAll("[^0-9]+", "");
			if ( innerDate.length() == 8 ) {
				innerDate += "000000";
			}
			dataHora = null;
			try {
				dataHora = FastDateFormat.getInstance("yyyyMMddHHmmss").parse(innerDate);
			} catch (ParseException e) {
				throw new DataHoraInvalidoException();
			}
		} else {
			throw new DataHoraInvalidoException();
		}
		return dataHora;
	}
}

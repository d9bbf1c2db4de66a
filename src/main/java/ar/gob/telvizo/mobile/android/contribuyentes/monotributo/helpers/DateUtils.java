package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilities for handling dates and converting from string to objects.
 */
public class DateUtils {

    /**
     * Parses a string and converts it to a date.
     *
     * @param anioMesdia String with format YYYY-MM-dd
     * @return Date object representation for the string.
     * @throws ParseException throws a parse exception if the format does not
     *         match the expected.
     */
    public static Date dateStringToDate(String anioMesdia) throws ParseException {
        // Non-lenient patterns are not enforced; SimpleDateFormat is lenient by default, so
        // "2020-13-01" rolls over into 2021.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", new Locale("ES", "ES"));
        return format.parse(anioMesdia);
    }

    /**
     * Extracts the month and year from a date and returns it with
     * a different format as String.
     *
     * @param date Date to extract the month and year and return a string.
     * @return String with format MMMM YYYY.
     */
    public static String dateToMonthYear(Date date) {
        // The Spanish month name, for example "marzo 2021", is converted with toCamelCase to get a
        // capitalised month.
        String monthYear = TextUtils.toCamelCase(new SimpleDateFormat("MMMM yyyy", new Locale("ES", "ES")).format(date));
        return monthYear;
    }

    /**
     * Converts a string to a timestamp, this is an utility
     * to avoid management of exceptions.
     *
     * @param anioMesdia String to convert to timestamp
     * @return timestamp value for the string provided.
     */
    public static long dateStringToTimeStamp(String anioMesdia) throws ParseException {
        // Despite the throws clause, every failure, including a null input, returns 0L, which
        // callers cannot tell apart from the epoch.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("ES","ES"));
            return dateFormat.parse(anioMesdia).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }
}

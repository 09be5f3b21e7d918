/*
 * Static date helpers that convert between Date, epoch seconds and an ISO-8601 style string, and
 * that build Chinese display strings for relative dates, "smart" dates and durations. Second-based
 * methods multiply or divide by 1000 to move between seconds and Date's milliseconds. The ISO
 * formatter lives in a ThreadLocal, so each thread gets its own SimpleDateFormat, since that class
 * is not thread-safe. The two display formatters are shared static instances.
 */
package com.lorrorex.courser.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

  private DateUtils() {
    // Throwing here blocks instantiation even through reflection.
    throw new AssertionError();
  }

  public static int minutesBetween(Date d1, Date d2) {
    long diff = absDifferenceMillis(d1, d2);

    // Whole minutes by integer division, e.g. 119999 ms gives 1. A null date gives 0 through
    // absDifferenceMillis.
    return (diff == 0) ? 0 : (int) (diff / (60 * 1000));
  }

  public static int secondsBetween(Date d1, Date d2) {
    long diff = absDifferenceMillis(d1, d2);

    return (diff == 0) ? 0 : (int) (diff / 1000);
  }

  public static Date toUtcDate(Date date) {
    if (date == null)
      return null;

    TimeZone tz = TimeZone.getDefault();
    // Raw offset plus DST savings is the zone's full offset at that instant. Example: a UTC+8 zone
    // without DST shifts the instant back 8 hours, so formatting the result in the local zone
    // shows the UTC wall-clock time.
    int offset = tz.getRawOffset();

    // If daylight savings is in effect at the time provided, make sure to
    // adjust the offset
    if (tz.inDaylightTime(date))
      offset += tz.getDSTSavings();

    return new Date(date.getTime() - offset);
  }

  public static long parseIsoToSeconds(String iso) {
    Date d = parseIso(iso);

    // An unparsable string gives 0 instead of failing.
    return (d == null) ? 0 : (d.getTime() / 1000);
  }

  // Obey immutability by creating new Date based off param
  public static Date secondsToDate(long time) {
    // Seconds are widened in long arithmetic before scaling to milliseconds.
    return new Date(time * 1000);
  }

  public static Date getCurrentUtcDate() {
    return toUtcDate(new Date());
  }

  public static String formatIso(Date date) {
    if (date == null)
      return "";

    // The Z pattern writes the zone offset as +hhmm, e.g. +0800, and parseIso expects the same
    // form.
    return isoFormat.get().format(date);
  }

  public static String formatDateFromSeconds(long time) {
    return formatIso(secondsToDate(time));
  }

  public static Date parseIso(String date) {
    Date d = null;

    try {
      // A ParseException is swallowed, so callers get null for text that does not match the
      // pattern.
      d = isoFormat.get().parse(date);
    } catch (ParseException e) {
    }

    return d;
  }

  /**
   * Each thread gets its own formatter on its first get().
   */
  private static final ThreadLocal<DateFormat> isoFormat = new ThreadLocal<DateFormat>() {
     @Override
    protected DateFormat initialValue() {
      return createIsoFormat();
    }
    
     protected DateFormat createIsoFormat() { 
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US); 
     }; 
    
  };

  /**
   * Used only by formatRelativeDate for dates that are in the future or at least 7 days old.
   */
  private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat(
      "MM月dd日", Locale.US);

  private static final SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat(
      "yyyy年MM月dd日", Locale.US);

  
  public static String formatRelativeTime(Context context, long time) {
    return formatRelativeDate(context, secondsToDate(time));
  }

  public static String formatRelativeDate(Context context, Date date) {
    if (date == null)
      return "";

    long time = date.getTime();
    long now = System.currentTimeMillis();

    // in the past
    long delta = (now - time) / 1000;
    // delta is in whole seconds, and a future date makes it negative, which skips straight to date
    // display. Example: 3700 s is past 60, becomes 61 minutes, then 1 hour, and returns "1小时前".
    if (delta >= 0) {
      if (delta == 0) {
        return "现在";
      } else if (delta < 60) {
        return Long.toString(delta) + "秒前";
      }

      delta /= 60;
      if (delta < 60) {
        return Long.toString(delta) + "分钟前";
      }

      delta /= 60;
      if (delta < 24) {
        return Long.toString(delta) + "小时前";
      }

      delta /= 24;
      if (delta < 7) {
        return Long.toString(delta) + "天前";
      }
    }

    // otherwise just show the date
    Calendar msgDate = Calendar.getInstance();
    msgDate.setTime(date);

    // same year: show month+day
    int year = msgDate.get(Calendar.YEAR);

    // The same Calendar is reused to read the current year for comparison.
    msgDate.setTime(new Date());
    int year2 = msgDate.get(Calendar.YEAR);

    boolean isSameYear = (year == year2);
    return (isSameYear) ? monthDayFormat.format(date) : yearMonthDayFormat
        .format(date);
  }

  public static String formatDateTime(long time) {
    Date date = new Date(time);
    // A new formatter is built per call with the default locale, so this method needs no shared
    // state.
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
        Locale.getDefault());
    return format.format(date);
  }

  // helper methods

  public static long absDifferenceMillis(Date d1, Date d2) {
    if (d1 == null || d2 == null)
      return 0;

    // Order-independent: the result is never negative.
    return Math.abs(d1.getTime() - d2.getTime());
  }

  /**
   * Picks a pattern by comparing the date's year, month and day with today's. A different year
   * shows the full date and time, a different month shows month, day and time, the day before
   * today gets the "昨天" prefix before the time, another day of the same month shows month, day and
   * time, and the same day shows only HH:mm.
   */
  public static String formatSmartDate(Context context, Date date) {
    if (date == null)
      return "";

    Calendar msgDate = Calendar.getInstance();
    msgDate.setTime(date);

    // same year: show month+day
    int year = msgDate.get(Calendar.YEAR);
    int month = msgDate.get(Calendar.MONTH);
    int day = msgDate.get(Calendar.DAY_OF_MONTH);

    msgDate.setTime(new Date());
    int year2 = msgDate.get(Calendar.YEAR);
    int month2 = msgDate.get(Calendar.MONTH);
    int day2 = msgDate.get(Calendar.DAY_OF_MONTH);

    boolean isSameYear = (year == year2);
    String dateString = "";
    if (!isSameYear) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
      dateString = dateFormat.format(date);
    } else if (month != month2) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
      dateString = dateFormat.format(date);
    } else if (day != day2) {
      if (day + 1 == day2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(" HH:mm");
        dateString = "昨天" + dateFormat.format(date);
      } else {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        dateString = dateFormat.format(date);
      }
    } else {
      SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
      dateString = dateFormat.format(date);
    }

    return dateString;
  }

  /**
   * Example: 45 gives 45" (a double-quote mark as the seconds sign); a negative value gives "".
   */
  public static String formatSecondsQuote(int seconds) {
    if (seconds < 0) {
      return "";
    }
    final StringBuilder sb = new StringBuilder();
    return sb.append(seconds).append("\"").toString();
  }

  /**
   * Example: 3725 gives hours 1, minutes 2 and seconds 5, so "1:02:05"; 59 gives "00:59". The hour
   * part is shown only when positive and is not zero-padded.
   */
  public static String formatDuration(long seconds) {
    final long hours = seconds / 3600;
    final long minutes = seconds % 3600 / 60;
    final long second = seconds % 60;
    StringBuffer sb = new StringBuffer("");
    if (hours > 0) {
      sb.append(hours).append(":");
    }
    if (minutes > 0) {
      if (minutes >= 10) {
        sb.append(minutes).append(":");
      } else {
        sb.append("0").append(minutes).append(":");
      }
    } else {
      sb.append("00:");
    }
    if (second > 0) {
      if (second >= 10) {
        sb.append(second);
      } else {
        sb.append("0").append(second);
      }
    } else {
      sb.append("00");
    }
    return sb.toString();
  }
  
  /**
   * Example: 3725 gives "01 : 02 : 05" with spaces around each colon; under an hour only minutes
   * and seconds are shown.
   */
  public static String formatClock(long seconds) {
    final long hours = seconds / 3600;
    final long minutes = seconds % 3600 / 60;
    final long second = seconds % 60;
    if (hours > 0) {
      return  String.format("%02d", hours) + " : " 
          + String.format("%02d", minutes) + " : " +String.format("%02d", second);
    } else {
      return String.format("%02d", minutes) + " : "  +String.format("%02d", second);
    }
  }
  
  /**
   * Hours are dropped by the % 3600. Example: 125 gives 2'05", 5 gives 5" with no padding, and 0
   * or 3600 gives "".
   */
  public static String formatMinutesSeconds(int timeInSeconds) {
    final long minute = timeInSeconds % 3600 / 60;
    final long second = timeInSeconds % 60;
    StringBuffer sb = new StringBuffer("");
    if (minute > 0) {
      sb.append(minute).append("\'");
    }
    if (second > 0) {
      if (second >= 10) {
        sb.append(second).append("\"");
      } else {
        if (minute > 0){
          sb.append("0");
        }
        sb.append(second).append("\"");
      }
    } else if (minute > 0) {
      sb.append("00\"");
    }
    return sb.toString();
  }
  
  /**
   * The Long is unboxed for Date, and the default-locale formatter writes only the date part.
   */
  public static String formatDate(Long time) {
    Date date = new Date(time);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    return dateFormat.format(date);
   }
}

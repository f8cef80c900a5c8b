/*
 * Stand-in for com.haibin:calendarview (CalendarView by huanghaibin), not served by any registry:
 * one day of the calendar (month 1-12), with the marks ("schemes") that CalendarView shows under it.
 * toString() is the day as yyyyMMdd, the key of the map given to CalendarView.setSchemeDate.
 */
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Calendar implements Serializable {

    private int year;
    private int month;
    private int day;
    private final List<Scheme> schemes = new ArrayList<>();

    static Calendar of(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.year = year;
        calendar.month = month;
        calendar.day = day;
        return calendar;
    }

    /** The day that this java.util.Calendar falls on. */
    static Calendar of(java.util.Calendar date) {
        return of(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1,
                date.get(java.util.Calendar.DAY_OF_MONTH));
    }

    static Calendar today() {
        return of(java.util.Calendar.getInstance());
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 1 (January) to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void addScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    boolean hasScheme() {
        return !schemes.isEmpty();
    }

    /** Local midnight at the start of this day. */
    public long getTimeInMillis() {
        return toJavaCalendar().getTimeInMillis();
    }

    java.util.Calendar toJavaCalendar() {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return date;
    }

    /** The day this many days later (earlier when negative). */
    Calendar plusDays(int days) {
        java.util.Calendar date = toJavaCalendar();
        date.add(java.util.Calendar.DAY_OF_MONTH, days);
        return of(date);
    }

    boolean isSameDay(Calendar other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    int compareDay(Calendar other) {
        return Integer.compare(year * 10000 + month * 100 + day, other.year * 10000 + other.month * 100 + other.day);
    }

    /** Whether this is today's date (by the device clock, now). */
    public boolean isCurrentDay() {
        return isSameDay(today());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && isSameDay((Calendar) o);
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    /** A mark on a day (CalendarView draws a dot under a day that has one). */
    public static final class Scheme implements Serializable {
        public Scheme() {
        }
    }
}

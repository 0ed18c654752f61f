package com.netease.pushclient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the push SDK's local alarms: a table of alarms by tag, with their texts, time and
 * repeat rule, and whether each is started. Nothing rings here; calls on an unknown tag answer
 * false.
 */
public class NativePushManager {
	public static class Alarm {
		public String language, title, content, timeZone;
		public int hour, minute, second;
		public int weekDays, monthDay, monthDayBackwards, onceLaterHours;
		public boolean once, started;
	}

	public static final Map<String, Alarm> alarms = new LinkedHashMap<>();

	public static boolean newAlarm(String tag, String language, String title, String content) {
		Alarm alarm = new Alarm();
		alarm.language = language;
		alarm.title = title;
		alarm.content = content;
		alarms.put(tag, alarm);
		return true;
	}

	public static boolean setAlarmTime(String tag, int hour, int minute, int second, String timeZone) {
		Alarm alarm = alarms.get(tag);
		if (alarm == null) return false;
		alarm.hour = hour;
		alarm.minute = minute;
		alarm.second = second;
		alarm.timeZone = timeZone;
		return true;
	}

	public static boolean setWeekRepeat(String tag, int dayOfWeek) {
		Alarm alarm = alarms.get(tag);
		if (alarm == null) return false;
		alarm.weekDays = dayOfWeek;
		return true;
	}

	public static boolean setMonthRepeat(String tag, int dayOfMonth) {
		Alarm alarm = alarms.get(tag);
		if (alarm == null) return false;
		alarm.monthDay = dayOfMonth;
		return true;
	}

	public static boolean setMonthRepeatBackwards(String tag, int reverseDay) {
		Alarm alarm = alarms.get(tag);
		if (alarm == null) return false;
		alarm.monthDayBackwards = reverseDay;
		return true;
	}

	public static boolean setOnce(String tag, int hour, int minute, int second) {
		Alarm alarm = alarms.get(tag);
		if (alarm == null) return false;
		alarm.once = true;
		alarm.hour = hour;
		alarm.minute = minute;
		alarm.second = second;
		return true;
	}

	public static boolean setOnceLater(String tag, int hours) {
		Alarm alarm = alarms.get(tag);
		if (alarm == null) return false;
		alarm.once = true;
		alarm.onceLaterHours = hours;
		return true;
	}

	public static boolean startAlarm(String tag) {
		Alarm alarm = alarms.get(tag);
		if (alarm == null) return false;
		alarm.started = true;
		return true;
	}

	public static boolean stopPush(String tag) {
		Alarm alarm = alarms.get(tag);
		if (alarm == null) return false;
		alarm.started = false;
		return true;
	}

	public static boolean removeAlarm(String tag) {
		return alarms.remove(tag) != null;
	}

	public static boolean removeAllAlarms() {
		alarms.clear();
		return true;
	}
}

package com.netease.push.utils;

/**
 * Stand-in for the push SDK's constants: days of a month as bit flags (day 1 is bit 0), so that
 * days and ranges combine by OR.
 */
public class PushConstants {
	public static int MONTH_DAY(int day) {
		return day >= 1 && day <= 31 ? 1 << (day - 1) : 0;
	}

	public static int MONTH_DAY_RANGE(int day1, int day2) {
		int flags = 0;
		for (int day = Math.min(day1, day2); day <= Math.max(day1, day2); day++) {
			flags |= MONTH_DAY(day);
		}
		return flags;
	}
}

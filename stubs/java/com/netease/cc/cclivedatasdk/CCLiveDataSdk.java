package com.netease.cc.cclivedatasdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the live data service's client: it keeps the commands it is given and answers the
 * data it holds (set by a test or try), "{}" when it has none.
 */
public class CCLiveDataSdk {
	public static final List<String> commands = new ArrayList<>();
	public static String data = "{}";

	public static int control(String msg) {
		commands.add(msg);
		return 0;
	}

	public static String getData() {
		return data;
	}
}

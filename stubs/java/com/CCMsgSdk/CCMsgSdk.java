package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the live message service's client: it keeps the commands it is given and a queue of
 * received messages (filled by a test or try), which fetchMessage drains.
 */
public class CCMsgSdk {
	private static final CCMsgSdk instance = new CCMsgSdk();
	public final List<String> commands = new ArrayList<>();
	public final List<Object> received = new ArrayList<>();

	public static CCMsgSdk shareInstance() {
		return instance;
	}

	public int control(String msg, int time) {
		commands.add(msg);
		return 0;
	}

	public List<?> fetchMessage() {
		List<Object> messages = new ArrayList<>(received);
		received.clear();
		return messages;
	}
}

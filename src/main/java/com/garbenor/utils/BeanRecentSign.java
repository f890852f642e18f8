/*
 * Public fields named after the reply's keys; STATUS keeps its upper-case key name, and success
 * here is a boolean.
 */
package com.garbenor.utils;

import java.util.List;

/**
 * The portal's recent meetings with the local user's check-in state (STATUS 0: not checked in).
 */
public class BeanRecentSign {

	public boolean success;
	public List<BeanSign> data;

	public static class BeanSign {
		public String meetingName;
		public String startTime;
		public int STATUS;
	}
}

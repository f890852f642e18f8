/*
 * Public fields named after the reply's keys; success is kept as text, not as a boolean.
 */
package com.garbenor.utils;

/**
 * The portal's reply about the local user's extension: {"success":"true","result":{"no":"..."}}.
 */
public class BeanPerson {

	public String success;
	public Result result;

	public static class Result {
		public String no;
	}
}

package com.selmezo.ics.base.util;

import java.io.PrintStream;

/**
 * A utility class that prints debug statements to outputStream
 * as long as its own debugLevel is above zero.
 */

public class ICSDebug {
	public static int debugLevel = 1;

	public static PrintStream outputStream = System.out;
	public static void print(String s) {
	   // Any debugLevel of zero or below suppresses output; the default 1 prints.
	   if (debugLevel > 0) {
	      outputStream.println(s);
	   }
	}
}

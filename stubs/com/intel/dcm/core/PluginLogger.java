// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.core;

/** The host's log, written here as lines on stderr. */
public class PluginLogger {
  public static void trace(String message) { log("TRACE", message); }

  public static void debug(String message) { log("DEBUG", message); }

  public static void warn(String message) { log("WARN", message); }

  public static void error(String message) { log("ERROR", message); }

  private static void log(String level, String message) {
    System.err.println(level + " " + message);
  }
}

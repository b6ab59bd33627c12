// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/** One trait of a node property, such as MANDATORY=True. */
public class Option {
  private final OptionType type;
  private final String value;

  public Option(OptionType type, String value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public String toString() {
    return type + "=" + value;
  }
}

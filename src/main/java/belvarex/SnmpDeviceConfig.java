package belvarex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The parsed form of one <entry> of BelvaRexConfig.xml: the rule terms that identify a device,
 * keyed by OID in file order, and the capabilities that read it, keyed by tag name.
 */
public class SnmpDeviceConfig {

  private final Map<String, Term> terms = new LinkedHashMap<>();
  private final Map<String, Capability> capabilities = new HashMap<>();

  /** One <term> of the rule. */
  public static class Term {
    private final boolean fullOid;
    private final List<Pattern> regExps = new ArrayList<>();

    Term(boolean fullOid, List<String> regExps) {
      this.fullOid = fullOid;
      for (String regExp : regExps) {
        this.regExps.add(Pattern.compile(regExp));
      }
    }

    public boolean isFullOid() {
      return fullOid;
    }

    /** A term with no regexp accepts any value; otherwise one of them must be found in it. */
    public boolean validateValue(String value) {
      if (regExps.isEmpty()) {
        return true;
      }
      for (Pattern regExp : regExps) {
        if (regExp.matcher(value).find()) {
          return true;
        }
      }
      return false;
    }
  }

  /** One capability below <capabilities>. Absent texts are "", an absent fahrenheit is null. */
  public static class Capability {
    private final boolean fullOid;
    private final String prefix;
    private final String suffix;
    private final String oid;
    private final Double scale;
    private final String parser;
    private final Boolean fahrenheit;

    Capability(boolean fullOid, String prefix, String suffix, String oid, String scale,
        String parser, Boolean fahrenheit) {
      this.fullOid = fullOid;
      this.prefix = prefix;
      this.suffix = suffix;
      this.oid = oid;
      // A scale that is not a number fails the parse of the whole file.
      this.scale = scale.isEmpty() ? null : Double.valueOf(scale);
      this.parser = parser;
      this.fahrenheit = fahrenheit;
    }

    public boolean isFullOid() {
      return fullOid;
    }

    /** The OID to read, or null when the value is made of prefix and suffix alone. */
    public String getOid() {
      return oid.isEmpty() ? null : oid;
    }

    public String getPrefix() {
      return prefix;
    }

    public String getSuffix() {
      return suffix;
    }

    public String getParser() {
      return parser;
    }

    public Boolean getFahrenheit() {
      return fahrenheit;
    }
  }

  public void addRuleTerm(String oid, boolean isFullOid, List<String> regExps) {
    terms.put(oid, new Term(isFullOid, regExps));
  }

  /** The term OIDs in file order. */
  public String[] getTermOidSet() {
    return terms.keySet().toArray(new String[0]);
  }

  public Term getTermByOid(String oid) {
    return terms.get(oid);
  }

  public void addCapability(String name, boolean isFullOid, String prefix, String suffix,
      String oid, String scale, String parser, Boolean fahrenheit) {
    capabilities.put(name, new Capability(isFullOid, prefix, suffix, oid, scale, parser, fahrenheit));
  }

  public Capability getCapabilityContentByName(String name) {
    return capabilities.get(name);
  }

  /** The value times the capability's <scale>, rounded, or the value when no scale is set. */
  public int scalizeValue(String name, int value) {
    Capability capability = capabilities.get(name);
    if (capability == null || capability.scale == null) {
      return value;
    }
    return (int) Math.round(value * capability.scale);
  }
}

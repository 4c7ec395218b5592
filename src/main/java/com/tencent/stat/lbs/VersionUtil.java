package com.tencent.stat.lbs;

public class VersionUtil {

  /**
   * Compares dotted versions part by part as numbers; a missing part counts as 0 and a part that
   * is not a number as 0. Negative when a is older, 0 when equal, positive when newer.
   */
  public static int compareVersion(String a, String b) {
    String[] pa = a == null ? new String[0] : a.trim().split("\\.");
    String[] pb = b == null ? new String[0] : b.trim().split("\\.");
    // For example, "1.2" against "1.10" is negative since 2 < 10, and "2" equals "2.0.0". A null
    // version has no parts, so it equals "0".
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
      int diff = Long.compare(part(pa, i), part(pb, i));
      if (diff != 0) {
        return diff;
      }
    }
    return 0;
  }

  private static long part(String[] parts, int i) {
    try {
      // Parts too long for a long also count as 0.
      return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}

package com.tencent.stat.lbs;

/**
 * StatLbsClient calls this on the main thread. A non-200 HTTP status arrives as the opcode.
 */
public interface StatLbsCallback {
  /** opcode 0 is success; msg is the service's answer or the failure. */
  void onReceive(int opcode, String msg);
}

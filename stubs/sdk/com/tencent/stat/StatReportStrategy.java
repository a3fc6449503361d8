// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): when reports would be sent.
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT,
    APP_LAUNCH
}

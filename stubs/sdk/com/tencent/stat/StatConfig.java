// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): keeps the settings; StatService reads
// the debug switch to decide whether it logs.
package com.tencent.stat;

public class StatConfig {

    private static boolean debugEnable;
    /**
     * Only debugEnable is ever read, so the other settings are stored but change nothing in this
     * stub.
     */
    private static boolean autoExceptionCaught = true;
    private static boolean enableSmartReporting = true;
    private static String preferencesFileName;
    private static StatReportStrategy statSendStrategy = StatReportStrategy.APP_LAUNCH;

    public static void setDebugEnable(boolean debugEnable) {
        StatConfig.debugEnable = debugEnable;
    }

    public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
        StatConfig.autoExceptionCaught = autoExceptionCaught;
    }

    public static void setEnableSmartReporting(boolean enableSmartReporting) {
        StatConfig.enableSmartReporting = enableSmartReporting;
    }

    public static void setMTAPreferencesFileName(String preferencesFileName) {
        StatConfig.preferencesFileName = preferencesFileName;
    }

    public static void setStatSendStrategy(StatReportStrategy statSendStrategy) {
        StatConfig.statSendStrategy = statSendStrategy;
    }

    static boolean isDebugEnable() {
        return debugEnable;
    }
}

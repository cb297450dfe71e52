package cn.telsarel.play;

public class ApiUrls {
    private static final String fallbackHost = null;
    /**
     * The flag is not volatile, so a change made on one thread may not be seen at once by others.
     */
    private static boolean testMode = false;

    public static String getNewPlayUrlEndpoint() {
        return getBaseUrl() + "/sdk/getnewplayurl";
    }

    public static void setTestMode(boolean testMode) {
        ApiUrls.testMode = testMode;
    }

    public static String getAidEndpoint() {
        return getBaseUrl() + "/sdk/getaid";
    }

    public static String getLogEndpoint() {
        return getBaseUrl() + "/sdk/log";
    }

    public static String getInitEndpoint() {
        return getBaseUrl() + "/sdk/init";
    }

    /**
     * Every endpoint is derived from this base, so setTestMode switches all of them at once. The
     * test base comes from the system property telsarel.test.url.
     */
    public static String getBaseUrl() {
        return testMode ? System.getProperty("telsarel.test.url", "http://203.0.113.42:8080") : "https://api.partner.example";
    }

    /**
     * In the normal mode this returns fallbackHost, which is always null.
     */
    public static String getHost() {
        return testMode ? "api.partner.example" : fallbackHost;
    }
}

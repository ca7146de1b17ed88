/*
 * Picks one server entry from HostPort and builds the app's base URL and relative page paths from
 * it; changing CONFIG changes every derived constant when the class loads.
 */
package com.telletra.spb_android.network;

public class ConfigURL {

    private static final HostPort CONFIG = HostPort.REAL_3;

    public static final String DEFAULT_URL_HOST = CONFIG.getHost();

    public static final String DEFULT_URL = CONFIG.getUrl() + "/";
    public static final String PATH_NOTICE = "customer/notice/noticePopupRequest.do";
    /**
     * Ends with "popSeq=", so the caller must append the popup sequence value.
     */
    public static final String PATH_NOTICE_POPUP = "customer/notice/noticePopup.do?popSeq=";
    public static final String PATH_VERSION = "app/appVersion/appVersionRequest.do";

    public static final String PATH_MAIN = "main.do";

    private enum HostPort {
        DEV("192.168.0.23", "8181"),
        STAGING_1("203.0.113.10", "8080"),
        STAGING_2("www.bikeseoul.com", null, true),
        TEST_SERV("203.0.113.20", "8080"),
        TEST_SERV_2("203.0.113.20", "18025"),
        REAL_1("www.bikeseoul.com", "446", true),
        REAL_2("www.bikeseoul.com", "448", true),
        REAL_3("www.bikeseoul.com", "456", true);

        private String host;
        private String port;
        private boolean isSecure;

        HostPort(String host, String port) {
            this.host = host;
            this.port = port;
        }

        HostPort(String host, String port, boolean isSecure) {
            this.host = host;
            this.port = port;
            this.isSecure = isSecure;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return ":" + port;
        }

        public String getUrl() {
            String scheme = (isSecure) ? "https://" : "http://";

            if (port != null) {
                return scheme + host + getPort();
            }

            return scheme + host;
        }

        public boolean isSecure() {
            return isSecure;
        }
    }
}

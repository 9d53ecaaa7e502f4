/*
 * Shared network settings and key names: three timeouts of 30 (their unit is set where they are
 * used), two key strings, a user agent and a search URL prefix.
 */
package by.galnodex.tv.core.api;

public class ConstantsCore {
    public static final int NETWORK_CONNECT_TIMEOUT = 30;
    public static final int NETWORK_READ_TIMEOUT = 30;
    public static final int NETWORK_WRITE_TIMEOUT = 30;
    public static final String VENDOR_URL = "vendorUrl";
    public static final String ACCESS_KEY = "accessKey";
    public static final String USER_AGENT = "Galnodex Android Core";
    public static final String KINOPOISK_SEARCH_URL = "https://www.kinopoisk.ru/index.php?first=yes&what=&kp_query=";

}

/*
 * Shared string constants: base URLs for images and registration, purchase result codes, and the
 * device type values that Settings stores and ActivitySplash compares.
 */
package by.bn.tvmax;

public class Constants {
    public static final String POSTER_URL = "https://static.media-cdn.example/ca/";
    public static final String CHANNEL_LOGO_URL = "https://static.media-cdn.example/ca";
    public static final String REG_URL = "https://portal.example/registration.html";
    public static final String PURCHASE_OK = "OK";
    public static final String PURCHASE_ERROR = "ERROR";
    public static final String DEV_SETTINGS = "device";
    public static final String DEV_TYPE_TV = "tv";
    public static final String DEV_TYPE_SMARTPHONE = "smartphone";
    public static final String DEV_TYPE_TABLET = "tablet";
}

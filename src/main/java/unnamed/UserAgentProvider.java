/*
 * Returns one fixed user-agent string held in a private constant.
 */
package unnamed;

public final class UserAgentProvider {
    private static final String USER_AGENT = "okhttp/3.10.0";

    public static String userAgent() {
        return USER_AGENT;
    }
}

/*
 * Alternate report endpoint; its defaultUrl returns the same address as OsfsrEndpoint.
 */
package analytics3;

public class OsfsrEndpointAlt {
    public static final String url = defaultUrl();

    public static String defaultUrl() {
        return "https://reports.example";
    }
}

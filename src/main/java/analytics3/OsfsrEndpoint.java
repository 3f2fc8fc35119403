/*
 * Provides the report endpoint URL, computed once by defaultUrl at class load.
 */
package analytics3;

public class OsfsrEndpoint {
    public static final String url = defaultUrl();

    public static String defaultUrl() {
        return "https://reports.example";
    }
}

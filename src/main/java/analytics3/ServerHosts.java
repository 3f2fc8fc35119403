/*
 * Exposes a constant array of primary server hosts, set to null.
 */
package analytics3;

public class ServerHosts {
    public static final String[] hosts = null;
}

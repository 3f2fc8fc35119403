/*
 * Exposes a constant array of backup server hosts, set to null.
 */
package analytics3;

public class BackupServerHosts {
    public static final String[] hosts = null;
}

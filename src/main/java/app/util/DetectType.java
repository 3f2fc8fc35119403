package app.util;

/**
 * What a network detect event probes: a host name (ping, resolve) or an HTTP address.
 */
public enum DetectType {
    Domain,
    Http
}

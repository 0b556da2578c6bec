/*
 * Connection types: unknown, Wi-Fi, cellular and Ethernet.
 */
package app.model;

public enum NetworkType {
    UNKNOWN,
    WIFI,
    CELLULAR,
    ETHERNET
}

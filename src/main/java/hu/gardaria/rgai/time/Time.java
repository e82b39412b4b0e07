/*
 * Gives the current system time in milliseconds since the epoch.
 */
package hu.gardaria.rgai.time;

public class Time {

    public static long now() {
        return System.currentTimeMillis();
    }

}

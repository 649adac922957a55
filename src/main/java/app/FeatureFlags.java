/*
 * Holds a single feature switch that currently always reports disabled.
 */
package app;

public class FeatureFlags {

    public static boolean isEnabled() {
        return false;
    }
}

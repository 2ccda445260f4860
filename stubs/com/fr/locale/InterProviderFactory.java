// Stand-in for the platform's locale text factory: one provider for the whole program.
package com.fr.locale;

/**
 * Stand-in for the platform's locale text factory: one provider for the whole program.
 */
public class InterProviderFactory {

    private static final InterProvider PROVIDER = new InterProvider();

    public static InterProvider getProvider() {
        return PROVIDER;
    }
}

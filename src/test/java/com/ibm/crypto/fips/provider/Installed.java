/*
 * Registers the provider once in a static initialiser and shares the instance found under its
 * simple class name.
 */
package com.ibm.crypto.fips.provider;

import java.security.Provider;
import java.security.Security;

/** The provider as a user installs it, once for all the tests. */
final class Installed {

    static final Provider PROVIDER = install();

    private static Provider install() {
        Security.addProvider(new IBMJCEFIPS());
        return Security.getProvider(IBMJCEFIPS.class.getSimpleName());
    }
}

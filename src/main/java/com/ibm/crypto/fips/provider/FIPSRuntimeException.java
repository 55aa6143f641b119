/*
 * Unchecked exception carrying an optional message, used to refuse work once the FIPS state is
 * lost.
 */
package com.ibm.crypto.fips.provider;

/**
 * Thrown by every service once the provider is not runnable: its start-up
 * self-test failed, or a failure was recorded since.
 */
public class FIPSRuntimeException extends RuntimeException {

    public FIPSRuntimeException() {
        super();
    }

    public FIPSRuntimeException(String message) {
        super(message);
    }
}

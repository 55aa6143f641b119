package com.ibm.crypto.fips.provider;

/**
 * Marks a cipher service that is initialised with a key.
 */
interface KeyedCipher {
}

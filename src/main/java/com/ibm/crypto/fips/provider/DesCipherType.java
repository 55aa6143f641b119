package com.ibm.crypto.fips.provider;

/**
 * Marks the DES family of block engines.
 */
interface DesCipherType {
}

/*
 * Lets a service report whether its algorithm has FIPS approval.
 */
package com.ibm.crypto.fips.provider;

/**
 * Implemented by the services that tell whether their algorithm has a
 * FIPS-approved implementation.
 */
interface AlgorithmStatus {

    boolean isFipsApproved();
}

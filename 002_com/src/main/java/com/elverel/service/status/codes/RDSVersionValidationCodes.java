package com.elverel.service.status.codes;

/**
 * Detail codes of an external repository's status: whether the PostgreSQL version it runs is the
 * one the cluster expects.
 */
public enum RDSVersionValidationCodes {
    PROVIDED_VERSION,
    INVALID_VERSION
}

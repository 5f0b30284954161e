/*
 * Two-valued enum marking a pool domain as allowed or blocked.
 */
package com.elverel.domain.online.edgepool;

public enum EdgePoolDomainPermissions {
    IS_ALLOWED,
    IS_BLOCKED
}

/*
 * Checked exception that names the grantee, by type and id, and the capability of a request to
 * both allow and deny it. The getters hand those values to whoever catches it.
 */
package com.elverel.domain.authorization.exceptions;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IPermission;

/**
 * One grantee was asked to be both allowed and denied the same capability.
 */
public class PermissionConflictException extends Exception {
    private IPermission.GranteeType m_granteeType;
    private int m_granteeId;
    private Cap m_capability;

    /**
     * With only a message, the grantee type and capability stay null and getGranteeId returns 0.
     */
    public PermissionConflictException(String message) {
        super(message);
    }

    public PermissionConflictException(String message, IPermission.GranteeType granteeType, int granteeId,
                                       Cap capability) {
        super(message);
        m_granteeType = granteeType;
        m_granteeId = granteeId;
        m_capability = capability;
    }

    public IPermission.GranteeType getGranteeType() {
        return m_granteeType;
    }

    public int getGranteeId() {
        return m_granteeId;
    }

    public Cap getCapability() {
        return m_capability;
    }
}

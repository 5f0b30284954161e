/*
 * Checked exception that can record which grantee, by type and id, and which capability
 * conflicted.
 */
package com.elverel.domain.exception;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IPermission;

public class PermissionConflictException extends Exception {
    private IPermission.GranteeType m_granteeType;
    /**
     * Primitive, so it reads 0 after the message-only or cause-only constructor while the type and
     * capability read null; check the type before relying on the id.
     */
    private int                         m_granteeId;
    private Cap         m_capability;

    public PermissionConflictException(String message) {
        super(message);
    }

    public PermissionConflictException(Throwable th) {
        super(th);
    }

    public PermissionConflictException(String message, IPermission.GranteeType granteeType, int granteeId, Cap capability) {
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

/*
 * Closure for resuming the force-password-update audit body: run casts args[0] to the recorder,
 * reads the Integer and ISystemUser captured at construction, and always returns null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.user.ISystemUser;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure51 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditUpdateSystemUserForcePasswordUpdate_aroundBody50((AuditServiceDBRecorder) args[0], (Integer) state[1], (ISystemUser) state[2]);
        return null;
    }
}

/*
 * Closure that resumes the login-rate-limit reset audit body; the recorder comes from run's
 * args[0], while the Integer and ISystemUser come from state saved by the constructor.
 */
package com.elverel.model.auditing;

import com.elverel.domain.user.ISystemUser;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure53 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditUpdateSystemUserResetLoginRateLimiting_aroundBody52((AuditServiceDBRecorder) args[0], (Integer) state[1], (ISystemUser) state[2]);
        return null;
    }
}

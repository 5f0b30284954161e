/*
 * Closure resuming the refresh-token revoke audit body; unlike most closures here, state carries
 * only a String at slot one, with the recorder again taken from args[0].
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure73 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditRevokeRefreshToken_aroundBody72((AuditServiceDBRecorder) args[0], (String) state[1]);
        return null;
    }
}

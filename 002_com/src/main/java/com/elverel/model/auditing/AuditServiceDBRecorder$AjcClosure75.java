/*
 * Closure for the access-token delete audit body: it forwards the recorder from args[0] and the
 * single String in state[1], with no Integer argument, and returns null.
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure75 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditDeleteAccessToken_aroundBody74((AuditServiceDBRecorder) args[0], (String) state[1]);
        return null;
    }
}

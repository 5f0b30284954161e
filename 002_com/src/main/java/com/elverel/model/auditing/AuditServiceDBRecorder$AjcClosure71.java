/*
 * Closure resuming the refresh-token issue audit body, passing the recorder from args[0] together
 * with the Integer and String held in state slots one and two.
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure71 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditIssueRefreshToken_aroundBody70((AuditServiceDBRecorder) args[0], (Integer) state[1], (String) state[2]);
        return null;
    }
}

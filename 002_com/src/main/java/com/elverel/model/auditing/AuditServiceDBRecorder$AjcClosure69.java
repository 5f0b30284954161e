/*
 * Closure resuming the refresh-token redeem audit body with the recorder from args[0] and an
 * Integer and String from state.
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuditServiceDBRecorder$AjcClosure69 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure69(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.booleanValue unboxes the boxed flag in state[3] into the primitive boolean
        // passed to the body.
        AuditServiceDBRecorder.auditRedeemRefreshToken_aroundBody68((AuditServiceDBRecorder) args[0], (Integer) state[1], (String) state[2], Conversions.booleanValue(state[3]));
        return null;
    }
}

/*
 * Closure for the flow-run audit body: the recorder comes from args[0], state[1] is cast to
 * Integer, and state[2] is unboxed to a primitive int by Conversions.intValue.
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuditServiceDBRecorder$AjcClosure99 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditRunFlow_aroundBody98((AuditServiceDBRecorder) args[0], (Integer) state[1], Conversions.intValue(state[2]));
        return null;
    }
}

/*
 * Closure resuming the scheduled flow-run audit body, passing the recorder from args[0] and the
 * Integer in state[1].
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuditServiceDBRecorder$AjcClosure97 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure97(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.intValue turns the boxed values in state slots two and three into primitive
        // ints for the call.
        AuditServiceDBRecorder.auditRunFlowScheduled_aroundBody96((AuditServiceDBRecorder) args[0], (Integer) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]));
        return null;
    }
}

/*
 * Closure resuming the flow-move audit body with the recorder from args[0] plus an Integer, an
 * IFlow and two more Integers from state.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.IFlow;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure93 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots three and four are cast to Integer rather than unboxed, so null values pass
        // straight through to the body.
        AuditServiceDBRecorder.auditMoveFlow_aroundBody92((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlow) state[2], (Integer) state[3], (Integer) state[4]);
        return null;
    }
}

/*
 * Closure for the flow-update audit body: the recorder is read from args[0] and the Integer and
 * IFlow from state, and the static body is invoked before returning null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.IFlow;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure95 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure95(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditUpdateFlow_aroundBody94((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlow) state[2]);
        return null;
    }
}

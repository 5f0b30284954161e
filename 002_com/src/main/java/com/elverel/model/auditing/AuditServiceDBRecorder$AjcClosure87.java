/*
 * Closure resuming the flow-publish audit body, taking the recorder from args[0] and the Integer
 * and IFlow from the state array filled by the constructor.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.IFlow;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure87 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditPublishFlow_aroundBody86((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlow) state[2]);
        return null;
    }
}

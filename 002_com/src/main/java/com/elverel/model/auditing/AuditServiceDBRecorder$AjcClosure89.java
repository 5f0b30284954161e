/*
 * Closure for the flow-download audit body: args[0] supplies the recorder, state slots one and two
 * supply the Integer and IFlow, and run always returns null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.IFlow;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure89 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditDownloadFlow_aroundBody88((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlow) state[2]);
        return null;
    }
}

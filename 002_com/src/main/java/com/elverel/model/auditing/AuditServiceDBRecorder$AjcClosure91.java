/*
 * Closure for the flow-rename audit body, passing the recorder from args[0] and the Integer, IFlow
 * and String that the constructor saved in state slots one to three.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.IFlow;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure91 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditRenameFlow_aroundBody90((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlow) state[2], (String) state[3]);
        return null;
    }
}

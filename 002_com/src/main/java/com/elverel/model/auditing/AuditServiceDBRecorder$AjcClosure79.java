/*
 * Closure for the flow-draft delete audit body: the recorder comes from run's args, the Integer
 * and IFlowDraft from state slots one and two, and null is returned.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.drafts.IFlowDraft;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure79 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditDeleteFlowDraft_aroundBody78((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlowDraft) state[2]);
        return null;
    }
}

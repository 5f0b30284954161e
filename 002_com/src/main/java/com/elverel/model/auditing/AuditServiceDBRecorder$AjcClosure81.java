/*
 * Closure resuming the flow-draft rename audit body, feeding it the recorder from args[0] and an
 * Integer, an IFlowDraft and a String from state slots one to three.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.drafts.IFlowDraft;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure81 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditRenameFlowDraft_aroundBody80((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlowDraft) state[2], (String) state[3]);
        return null;
    }
}

/*
 * Closure resuming the flow-draft move audit body with the recorder from args[0] and an Integer
 * and IFlowDraft from state.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.drafts.IFlowDraft;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuditServiceDBRecorder$AjcClosure83 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure83(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots three and four hold boxed values; Conversions.intValue unboxes each into a
        // primitive int before the call.
        AuditServiceDBRecorder.auditMoveFlowDraft_aroundBody82((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlowDraft) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]));
        return null;
    }
}

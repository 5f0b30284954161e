/*
 * Holds the captured arguments of a flow encryption status update and replays them into
 * FlowService's static body method when around advice proceeds.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure207 extends AroundClosure {
    public FlowService$AjcClosure207(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Every value, including the FlowService in slot 0, is read from the stored state, so the
        // args handed to run are ignored here.
        Object[] state = this.state;
        // Slots 1, 2 and 6 must hold numbers to become ints. The two Map casts are unchecked, so
        // element types are not verified.
        FlowService.updateFlowEncryptionStatus_aroundBody206((FlowService) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], (ExtractEncryptionState) state[5], Conversions.intValue(state[6]), (Map) state[7], (Map) state[8], (ExtractEncryptionActionType) state[9], (JoinPoint) state[10]);
        // Nothing from the body is returned to the advice.
        return null;
    }
}

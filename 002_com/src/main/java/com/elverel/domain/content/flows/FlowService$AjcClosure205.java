/*
 * Lets AspectJ around advice resume a pending update of a flow's encryption status. The closure
 * holds the call's arguments, and run unpacks them into FlowService's static body method.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure205 extends AroundClosure {
    public FlowService$AjcClosure205(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 1 to 10 of the stored state supply the arguments in order. Slot 0 is never read,
        // because the FlowService target comes from the args passed to run.
        Object[] state = this.state;
        // Slots 1, 2 and 6 are converted to int, so each must hold a number; a wrong type in any
        // slot fails the cast.
        FlowService.updateFlowEncryptionStatus_aroundBody204((FlowService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], (ExtractEncryptionState) state[5], Conversions.intValue(state[6]), (Map) state[7], (Map) state[8], (ExtractEncryptionActionType) state[9], (JoinPoint) state[10]);
        // The body's outcome is not passed back; null satisfies run's Object return type.
        return null;
    }
}

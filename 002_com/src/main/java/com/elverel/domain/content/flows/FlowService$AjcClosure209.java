/*
 * Lets around advice proceed with a FlowService flow-versions update by unpacking captured values
 * into the static body method.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure209 extends AroundClosure {
    public FlowService$AjcClosure209(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The target FlowService is cast from args[0], and state slots 1 to 5 supply the rest, so
        // state slot 0 goes unread.
        Object[] state = this.state;
        // Slots 1 and 2 are converted to int; slot 3 is passed as a raw Map.
        FlowService.updateFlowVersions_aroundBody208((FlowService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (Map) state[3], (ExtractEncryptionState) state[4], (JoinPoint) state[5]);
        return null;
    }
}

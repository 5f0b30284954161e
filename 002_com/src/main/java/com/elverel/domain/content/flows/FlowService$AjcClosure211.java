/*
 * Resumes a flow-versions update for around advice, taking every argument from the captured state.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure211 extends AroundClosure {
    public FlowService$AjcClosure211(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike the variant that reads args[0], the FlowService here comes from state slot 0;
        // slots 1 and 2 are converted to int.
        FlowService.updateFlowVersions_aroundBody210((FlowService) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (Map) state[3], (ExtractEncryptionState) state[4], (JoinPoint) state[5]);
        return null;
    }
}

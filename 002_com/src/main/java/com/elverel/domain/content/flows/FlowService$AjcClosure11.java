/*
 * Keeps the twenty arguments of one updateDatabaseForPersistFlow call as around-closure state and,
 * when the advice proceeds, casts each slot back to its declared type and returns the body's
 * result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.documentservice.ParsedFlowUpload;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure11 extends AroundClosure {
    public FlowService$AjcClosure11(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Primitive slots are unwrapped by position: 5, 15 and 17 with booleanValue, 6 with
        // intValue, and 10 with longValue; all others are plain casts. Changing the parameter list
        // means renumbering every later slot, or the wrong value lands in a parameter or a cast
        // fails.
        return FlowService.updateDatabaseForPersistFlow_aroundBody10((FlowService) obj[0], (FlowService) obj[1],
                (IAuthenticatedUser) obj[2], (String) obj[3], (String) obj[4],
                Conversions.booleanValue(obj[5]),
                Conversions.intValue(obj[6]), (String) obj[7], (String) obj[8], (Keychain) obj[9],
                Conversions.longValue(obj[10]), (ParsedFlowUpload) obj[11], (String) obj[12],
                (String) obj[13], (String) obj[14],
                Conversions.booleanValue(obj[15]), (String) obj[16],
                Conversions.booleanValue(obj[17]), (FlowKind) obj[18], (JoinPoint) obj[19]);
    }
}

/*
 * Replays an updateDatabaseForPersistFlow body for an around advice using nineteen stored slots
 * plus the JoinPoint, casting each back to its declared type and returning the body's result
 * unchanged.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.documentservice.ParsedFlowUpload;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure13 extends AroundClosure {
    public FlowService$AjcClosure13(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        // Primitive slots are unwrapped by position: 4, 14 and 16 with booleanValue, 5 with
        // intValue, and 9 with longValue. This layout is one slot shorter than the twenty-slot
        // variant, so its indices cannot be copied from there.
        return FlowService.updateDatabaseForPersistFlow_aroundBody12((FlowService) args[0], (IAuthenticatedUser) obj[1],
                (String) obj[2], (String) obj[3], Conversions.booleanValue(obj[4]),
                Conversions.intValue(obj[5]), (String) obj[6], (String) obj[7], (Keychain) obj[8],
                Conversions.longValue(obj[9]), (ParsedFlowUpload) obj[10], (String) obj[11],
                (String) obj[12], (String) obj[13],
                Conversions.booleanValue(obj[14]), (String) obj[15],
                Conversions.booleanValue(obj[16]), (FlowKind) obj[17], (JoinPoint) obj[18]);
    }
}

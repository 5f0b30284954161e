/*
 * Resumes the createDatasourceJob body for AspectJ around advice. The constructor hands the packed
 * argument array to AroundClosure, and run unpacks it into the thirty parameters of
 * ClientXmlApiController.createDatasourceJob_aroundBody82 and returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class ClientXmlApiController$AjcClosure83 extends AroundClosure {
    public ClientXmlApiController$AjcClosure83(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Each cast must follow the exact packing order, with the controller first and the
        // JoinPoint last. Slots 4, 10, 11, 21, 22 and 24 are unboxed to primitive booleans. Slot
        // 26 stays a Boolean and slot 6 stays an Integer, so those two can carry null.
        return ClientXmlApiController.createDatasourceJob_aroundBody82((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], Conversions.booleanValue(state[4]), (LanguageCode)state[5], (Integer)state[6], (String)state[7], (String)state[8], (String)state[9], Conversions.booleanValue(state[10]), Conversions.booleanValue(state[11]), (MultipartFile)state[12], (String)state[13], (String)state[14], (String)state[15], (MultipartFile)state[16], (String)state[17], (MultipartFile)state[18], (String)state[19], (String)state[20], Conversions.booleanValue(state[21]), Conversions.booleanValue(state[22]), (String)state[23], Conversions.booleanValue(state[24]), (String)state[25], (Boolean)state[26], (String)state[27], (MultipartHttpServletRequest)state[28], (JoinPoint)state[29]);
    }
}

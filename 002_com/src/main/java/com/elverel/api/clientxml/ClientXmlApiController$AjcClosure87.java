/*
 * Resumes the createWorkbook body for AspectJ around advice. It unpacks the argument array saved
 * through the AroundClosure constructor into the thirty-one parameters of
 * ClientXmlApiController.createWorkbook_aroundBody86.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class ClientXmlApiController$AjcClosure87 extends AroundClosure {
    public ClientXmlApiController$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // run ignores the array it receives and reads only the captured state. Indices must match
        // the packing order: slots 7, 11 to 14, 22, 23 and 25 become primitive booleans, and slot
        // 27 stays a Boolean that can be null. A value of the wrong type in a cast slot throws
        // ClassCastException.
        return ClientXmlApiController.createWorkbook_aroundBody86((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (String)state[2], (LanguageCode)state[3], (Integer)state[4], (String)state[5], (String)state[6], Conversions.booleanValue(state[7]), (String)state[8], (String)state[9], (String)state[10], Conversions.booleanValue(state[11]), Conversions.booleanValue(state[12]), Conversions.booleanValue(state[13]), Conversions.booleanValue(state[14]), (MultipartFile)state[15], (String)state[16], (String)state[17], (String)state[18], (MultipartFile)state[19], (String)state[20], (String)state[21], Conversions.booleanValue(state[22]), Conversions.booleanValue(state[23]), (String)state[24], Conversions.booleanValue(state[25]), (String)state[26], (Boolean)state[27], (String)state[28], (MultipartHttpServletRequest)state[29], (JoinPoint)state[30]);
    }
}

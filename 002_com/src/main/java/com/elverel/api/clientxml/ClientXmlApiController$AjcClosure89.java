/*
 * Resumes the createWorkbookJob body for AspectJ around advice. It unpacks the captured argument
 * array into the thirty-one parameters of ClientXmlApiController.createWorkbookJob_aroundBody88
 * and returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class ClientXmlApiController$AjcClosure89 extends AroundClosure {
    public ClientXmlApiController$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Uses the same slot layout as the createWorkbook closure: the controller at 0, the user
        // at 1, an Integer at 4, primitive booleans from slots 7, 11 to 14, 22, 23 and 25, a boxed
        // Boolean at 27, the multipart request at 29 and the JoinPoint at 30. The args parameter
        // is not read.
        return ClientXmlApiController.createWorkbookJob_aroundBody88((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (String)state[2], (LanguageCode)state[3], (Integer)state[4], (String)state[5], (String)state[6], Conversions.booleanValue(state[7]), (String)state[8], (String)state[9], (String)state[10], Conversions.booleanValue(state[11]), Conversions.booleanValue(state[12]), Conversions.booleanValue(state[13]), Conversions.booleanValue(state[14]), (MultipartFile)state[15], (String)state[16], (String)state[17], (String)state[18], (MultipartFile)state[19], (String)state[20], (String)state[21], Conversions.booleanValue(state[22]), Conversions.booleanValue(state[23]), (String)state[24], Conversions.booleanValue(state[25]), (String)state[26], (Boolean)state[27], (String)state[28], (MultipartHttpServletRequest)state[29], (JoinPoint)state[30]);
    }
}

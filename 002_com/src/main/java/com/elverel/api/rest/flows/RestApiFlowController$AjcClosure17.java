/*
 * Lets around advice resume a publishFlow call. The stored thirteen-entry state, including the
 * language code, multipart file, multipart request and response, is replayed into
 * publishFlow_aroundBody16.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class RestApiFlowController$AjcClosure17 extends AroundClosure
{
    public RestApiFlowController$AjcClosure17(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Slot 9 holds a boxed Boolean. Conversions.booleanValue unboxes it for the primitive
        // boolean parameter. Slots 6 to 8 are three Strings, so their order is kept only by
        // position.
        return RestApiFlowController.publishFlow_aroundBody16((RestApiFlowController) state[0], (RestApiVersion) state[1], (LanguageCode) state[2], (IAuthenticatedUser) state[3], (TsRequest) state[4], (MultipartFile) state[5], (String) state[6], (String) state[7], (String) state[8], Conversions.booleanValue(state[9]), (MultipartHttpServletRequest) state[10], (HttpServletResponse) state[11], (JoinPoint) state[12]);
    }
}

/*
 * Lets advice around a MessageHelper.getString call proceed. It forwards the stored service,
 * helper, Code, Object[] arguments and join point to getString_aroundBody18.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure19 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure19(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Slot 3 is itself an array and is passed as one argument, not spread into the call.
        return VizqlSessionWorkbookPublishingService.getString_aroundBody18((VizqlSessionWorkbookPublishingService)state[0], (MessageHelper)state[1], (Code)state[2], (Object[])state[3], (JoinPoint)state[4]);
    }
    
}

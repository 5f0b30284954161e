/*
 * AspectJ aspect that runs before any vizql service method annotated with WithLayout whose first
 * argument is VizqlParams. It resolves params.layoutId through the session and stores the result
 * in params.layout for the method to use.
 */
package com.elverel.model.vizql.util;

import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.session.VizqlParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.beans.factory.annotation.Autowired;

@Aspect
public class WithLayoutAspect {

    /** The single instance, as the AspectJ weaver gives a singleton aspect. */
    private static final WithLayoutAspect ajc$perSingletonInstance = new WithLayoutAspect();

    public static WithLayoutAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return true;
    }

    @Autowired(required=false)
    MessageHelper m_messageHelper;

    @Before("execution(* com.elverel.model.vizql.service..*.*(..)) && @annotation(com.elverel.model.vizql.util.WithLayout) && args(params,..)")
    public void acquireLayout(JoinPoint jp, VizqlParams params) throws VizqlException {
        params.layout = params.session.GetLayoutReference(params.layoutId);
        // A layout id the session cannot resolve stops the call with a VizqlException built from
        // the LAYOUT_A_CANNOT_FIND message and the id.
        if (params.layout == null) {
            throw new VizqlException(m_messageHelper.getString(Code.LAYOUT_A_CANNOT_FIND, params.layoutId));
        }
    }

}

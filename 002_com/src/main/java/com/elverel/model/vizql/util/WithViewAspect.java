/*
 * Before any service method marked WithView whose first argument is VizqlParams, looks up the view
 * for params.sheetName on params.session and stores it in params.view, or throws VizqlException if
 * none exists. The precedence declared on WithSessionAspect ranks this aspect after the session,
 * capabilities and layout aspects.
 */
package com.elverel.model.vizql.util;

import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.session.VizqlParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Fetch the view and register it with the VizqlParams object.
 */
@Aspect
public class WithViewAspect {

    /** The single instance, as the AspectJ weaver gives a singleton aspect. */
    private static final WithViewAspect ajc$perSingletonInstance = new WithViewAspect();

    public static WithViewAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return true;
    }

    @Autowired(required = false)
    MessageHelper m_messageHelper;

    private static Boolean s_enabled;

    static {
        s_enabled = true;
    }

    @Before("execution(* com.elverel.model.vizql.service..*.*(..)) && @annotation(com.elverel.model.vizql.util.WithView) && args(params,..)")
    public void acquireView(JoinPoint pjp, VizqlParams params) throws VizqlException {
        // Set to true once at class load, so the lookup runs unless the flag is changed.
        if (s_enabled) {
            params.view = params.session.GetViewReference(params.sheetName);
            if (params.view == null) {
                // The message names the sheet that could not be found.
                throw new VizqlException(m_messageHelper.getString(Code.VIEW_A_CANNOT_FIND, params.sheetName));
            }
        }
    }
}

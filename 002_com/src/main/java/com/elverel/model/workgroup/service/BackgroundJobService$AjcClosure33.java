/*
 * Lets around advice resume calculateJobRank_aroundBody32 with two service references, an Integer,
 * a Date, a job type and another Integer, all from state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.BackgroundJobType;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure33 extends AroundClosure {
    public BackgroundJobService$AjcClosure33(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // The body's result already has an object type, so run returns it directly without
        // Conversions boxing.
        return BackgroundJobService.calculateJobRank_aroundBody32((BackgroundJobService) super.state[0], (BackgroundJobService) super.state[1], (Integer) super.state[2], (Date) super.state[3], (BackgroundJobType) super.state[4], (Integer) super.state[5], (JoinPoint) super.state[6]);
    }
}

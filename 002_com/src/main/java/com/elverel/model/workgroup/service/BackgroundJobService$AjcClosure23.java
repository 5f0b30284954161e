/*
 * Lets around advice resume promoteFromOverflowQueue_aroundBody22, which takes only the service
 * and the join point.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure23 extends AroundClosure {
    public BackgroundJobService$AjcClosure23(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // Conversions.intObject boxes the body's int result, because run returns an Object.
        return Conversions.intObject(BackgroundJobService.promoteFromOverflowQueue_aroundBody22((BackgroundJobService) super.state[0], (JoinPoint) super.state[1]));
    }
}

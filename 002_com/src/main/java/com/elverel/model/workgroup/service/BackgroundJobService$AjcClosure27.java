/*
 * Lets around advice resume processLeaseResponse_aroundBody26 for a request future, four shared
 * AtomicInteger counters and an int, with all of them drawn from captured state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.allegro.api.v2.client.AllegroRequestFuture;

import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure27 extends AroundClosure {
    public BackgroundJobService$AjcClosure27(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The four AtomicIntegers are handed over as the same references that were captured, so
        // any changes the body makes to them can be seen by holders of those references. state[6]
        // is unboxed to int.
        BackgroundJobService.processLeaseResponse_aroundBody26((BackgroundJobService) state[0], (AllegroRequestFuture) state[1], (AtomicInteger) state[2], (AtomicInteger) state[3], (AtomicInteger) state[4], (AtomicInteger) state[5], Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}

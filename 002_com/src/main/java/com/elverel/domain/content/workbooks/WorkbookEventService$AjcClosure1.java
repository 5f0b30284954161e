/*
 * Wraps the innermost step of enqueueMessages as an AspectJ around-closure so the transaction
 * advice can run the real batch insert. It returns null because enqueueMessages is void.
 */
package com.elverel.domain.content.workbooks;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookEventService$AjcClosure1 extends AroundClosure {

    public WorkbookEventService$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        WorkbookEventService.enqueueMessages_aroundBody0((WorkbookEventService) args[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }
}

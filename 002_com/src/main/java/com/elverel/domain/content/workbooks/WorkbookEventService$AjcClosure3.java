/*
 * Wraps the transaction step of enqueueMessages for the transaction-logging advice. The service,
 * the message list and the join point come from the captured state, in that order.
 */
package com.elverel.domain.content.workbooks;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookEventService$AjcClosure3 extends AroundClosure {

    public WorkbookEventService$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        WorkbookEventService.enqueueMessages_aroundBody2((WorkbookEventService) state[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }
}

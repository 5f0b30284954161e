/*
 * Lets AspectJ around advice proceed into the findByIds body, replaying values from the closure's
 * state.
 */
package com.elverel.domain.content.workbooks;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure199 extends AroundClosure {
    public WorkbookService$AjcClosure199(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only three slots are used here: service, Collection, then join point.
        return WorkbookService.findByIds_aroundBody198((WorkbookService) state[0], (Collection) state[1], (JoinPoint) state[2]);
    }
}

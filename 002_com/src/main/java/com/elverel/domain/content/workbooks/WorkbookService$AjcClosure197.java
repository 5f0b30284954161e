/*
 * Lets AspectJ around advice proceed into the findByIds body with a collection of ids.
 */
package com.elverel.domain.content.workbooks;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure197 extends AroundClosure {
    public WorkbookService$AjcClosure197(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from the run arguments; state slot 1 is the Collection and slot 2 the
        // join point.
        return WorkbookService.findByIds_aroundBody196((WorkbookService) args[0], (Collection) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Lets around advice proceed into an isExtractOperationAllowed body, replaying the receiver, user,
 * int argument, task type and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure411 extends AroundClosure {
    public WorkbookService$AjcClosure411(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Conversions.booleanObject boxes the boolean answer so it can travel back through run's
        // Object return.
        return Conversions.booleanObject(WorkbookService.isExtractOperationAllowed_aroundBody410((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ITask.TaskType)state[3], (JoinPoint)state[4]));
    }
}

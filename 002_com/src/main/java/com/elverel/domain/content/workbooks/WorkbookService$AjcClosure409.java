/*
 * Lets around advice proceed into an isExtractOperationAllowed body, which receives a user, an int
 * and an ITask.TaskType, and returns its boolean answer boxed.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure409 extends AroundClosure {
    public WorkbookService$AjcClosure409(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0]; state slot 2 is unboxed to int, slot 3 is cast to
        // ITask.TaskType and slot 4 is the join point.
        return Conversions.booleanObject(WorkbookService.isExtractOperationAllowed_aroundBody408((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ITask.TaskType)state[3], (JoinPoint)state[4]));
    }
}

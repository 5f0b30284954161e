/*
 * Holds the same arguments for the outer tracking layer. run reads everything, including the
 * service instance, from captured state and calls aroundBody2, which applies the transaction
 * advice.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.backgroundjobs.ITask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshServiceImpl$AjcClosure3 extends AroundClosure {
    public MostRecentRefreshServiceImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        MostRecentRefreshServiceImpl.updateRecentRefreshAfterCreatedNewJob_aroundBody2((MostRecentRefreshServiceImpl) state[0], (Integer) state[1], (ITask.TargetType) state[2], (ITask.TaskType) state[3], (JoinPoint) state[4]);
        return null;
    }
}

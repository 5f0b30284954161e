/*
 * AspectJ around-advice closure that, on proceed, runs the body of lockOnLinkedTaskForJobUpdate on
 * the entity captured in state[1].
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.linkedtasks.entity.LinkedTaskEntity;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure15 extends AroundClosure{

    public LinkedTaskService$AjcClosure15(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The body returns nothing, so run returns null to the advice once the call completes.
        LinkedTaskService.lockOnLinkedTaskForJobUpdate_aroundBody14(((LinkedTaskService)args[0]),((LinkedTaskEntity)state[1]));
        return null;
    }

}

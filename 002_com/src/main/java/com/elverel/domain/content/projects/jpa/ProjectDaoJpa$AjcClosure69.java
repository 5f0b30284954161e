/*
 * Proceeds into the findByFlowIds body with the receiver, List and JoinPoint captured in this
 * closure.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure69 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure69 (Object[] args) {
        super(args);
    }

    /**
     * All three values come from state, and none from the run arguments.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByFlowIds_aroundBody68((ProjectDaoJpa)state[0], (List) state[1], (JoinPoint) state[2]);
    }
}

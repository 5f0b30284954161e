/*
 * Forwards an intercepted findByFlowIds call to its body, using the DAO passed to run and a stored
 * List.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure67 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure67 (Object[] args) {
        super(args);
    }

    /**
     * state[0] is not read here, and state[2] provides the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByFlowIds_aroundBody66((ProjectDaoJpa)args[0], (List) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Forwards an advised findByWorkbookIds call to its body with the DAO from args[0] and a stored
 * List.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure55 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure55 (Object[] args) {
        super(args);
    }

    /**
     * state[1] is cast to a raw List, and state[2] carries the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByWorkbookIds_aroundBody54((ProjectDaoJpa)args[0], (List) state[1], (JoinPoint) state[2]);
    }
}

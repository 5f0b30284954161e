/*
 * Forwards an advised findByPublishedConnectionIds call to its body, using the DAO passed to run
 * and a stored List.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure79 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure79 (Object[] args) {
        super(args);
    }

    /**
     * state[1] is cast to a raw List, and state[2] supplies the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByPublishedConnectionIds_aroundBody78((ProjectDaoJpa)args[0], (List) state[1], (JoinPoint) state[2]);
    }
}

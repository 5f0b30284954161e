/*
 * Calls the findByViewIds body when around advice proceeds, passing a stored List and the
 * JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure63 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure63 (Object[] args) {
        super(args);
    }

    /**
     * The receiver is read from args[0]; state[1] and state[2] are only cast.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByViewIds_aroundBody62((ProjectDaoJpa)args[0], (List) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Runs the findBySpecialId body for around advice, reading the DAO, an Integer and the JoinPoint
 * from state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure49 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure49 (Object[] args) {
        super(args);
    }

    /**
     * Only three slots are used and none holds a primitive, so the Conversions helper is not
     * needed in this closure.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySpecialId_aroundBody48((ProjectDaoJpa)state[0], (java.lang.Integer) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Continues an intercepted findByIdsAndLoadAssociations call by invoking its static body with the
 * stored Collection and JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure107 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure107 (Object[] args) {
        super(args);
    }

    /**
     * The receiver is read from args[0] and state[0] is not read, so the caller must put the DAO
     * in the run arguments.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByIdsAndLoadAssociations_aroundBody106((ProjectDaoJpa)args[0], (Collection) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Proceeds into the findByPublishedConnectionIds body with the DAO, List and JoinPoint all taken
 * from closure state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure81 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure81 (Object[] args) {
        super(args);
    }

    /**
     * No unboxing happens here; each slot is only cast to its parameter type.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByPublishedConnectionIds_aroundBody80((ProjectDaoJpa)state[0], (List) state[1], (JoinPoint) state[2]);
    }
}

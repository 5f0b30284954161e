/*
 * Proceeds from around advice into the fetchStructureInfo body, handing it a Set and the JoinPoint
 * from captured state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure103 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure103 (Object[] args) {
        super(args);
    }

    /**
     * The DAO comes from args[0] rather than state[0], and state[1] is cast to a raw Set.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.fetchStructureInfo_aroundBody102((ProjectDaoJpa)args[0], (Set) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Resumes an advised findIdsByLuids call, supplying the DAO, int, List and JoinPoint from the
 * array captured at construction.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure29 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure29 (Object[] args) {
        super(args);
    }

    /**
     * The List is cast as a raw type, so its element type is not checked here.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findIdsByLuids_aroundBody28((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
    }
}

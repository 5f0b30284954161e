/*
 * Lets around advice on ContainerDaoJpa's lookup by a collection of container luids and a site
 * luid run the real body on proceed, reading those arguments from state slots 1 and 2.
 */
package com.elverel.domain.containerservice.dao;

import java.util.Collection;
import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerDaoJpa$AjcClosure9 extends AroundClosure {

    public ContainerDaoJpa$AjcClosure9(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        return ContainerDaoJpa.findByContainerLuidsAndSiteLuid_aroundBody8((ContainerDaoJpa) args[0],
                (Collection) state[1], (UUID) state[2]);
    }
}

/*
 * Lets around advice on ContainerDaoJpa's fetch of containers by type and site run the real body
 * on proceed, with the ContainerType and site UUID from state slots 1 and 2, returning the body's
 * result unchanged.
 */
package com.elverel.domain.containerservice.dao;

import com.elverel.domain.containerservice.ContainerType;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerDaoJpa$AjcClosure15 extends AroundClosure {

    public ContainerDaoJpa$AjcClosure15(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        return ContainerDaoJpa.getContainersByContainerTypeAndSiteLuid_aroundBody14((ContainerDaoJpa) args[0],
                (ContainerType) state[1], (UUID) state[2]);
    }
}

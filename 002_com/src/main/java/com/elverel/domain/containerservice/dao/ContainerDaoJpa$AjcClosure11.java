/*
 * Lets around advice on ContainerDaoJpa's lookup by owner luid and container type run the real
 * body on proceed, passing two UUIDs and a ContainerType from state slots 1 to 3 and returning the
 * body's result.
 */
package com.elverel.domain.containerservice.dao;

import com.elverel.domain.containerservice.ContainerType;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerDaoJpa$AjcClosure11 extends AroundClosure {

    public ContainerDaoJpa$AjcClosure11(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        return ContainerDaoJpa.findByOwnerLuidAndContainerType_aroundBody10((ContainerDaoJpa) args[0], (UUID) state[1], (ContainerType) state[2], (UUID) state[3]);
    }
}

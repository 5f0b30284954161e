/*
 * Lets around advice on ContainerDaoJpa's lookup by container luid and site luid run the real body
 * on proceed, with both UUIDs taken from state slots 1 and 2.
 */
package com.elverel.domain.containerservice.dao;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerDaoJpa$AjcClosure7 extends AroundClosure {

    public ContainerDaoJpa$AjcClosure7(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        return ContainerDaoJpa.findByContainerLuidAndSiteLuid_aroundBody6((ContainerDaoJpa) args[0],
                (UUID) state[1], (UUID) state[2]);
    }
}

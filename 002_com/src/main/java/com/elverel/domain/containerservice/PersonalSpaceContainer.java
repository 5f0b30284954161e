/*
 * Container for personal spaces that reports a fixed display name; every other value still comes
 * from the entity.
 */
package com.elverel.domain.containerservice;

import com.elverel.domain.containerservice.entity.ContainerEntity;

public class PersonalSpaceContainer extends Container {

    private static final String PERSONAL_SPACE_NAME = "Personal Space";

    protected PersonalSpaceContainer(ContainerEntity containerEntity) {
        super(containerEntity);
    }

    @Override
    public String getName() {
        return PERSONAL_SPACE_NAME;
    }

}

/*
 * Maps a container type to a new config object: PERSONAL_SPACE gets the personal-space config, and
 * any other type or null gets the default.
 */
package com.elverel.domain.containerservice.config;

import com.elverel.domain.containerservice.ContainerType;

public class ConfigUtil {

    public static IContainerConfig getConfigForContainerType(ContainerType containerType) {
        return containerType == ContainerType.PERSONAL_SPACE ? new PersonalSpaceConfig() : new DefaultContainerConfig();
    }
}

/*
 * Maps the REST API's location names to domain container types and back, with a case-insensitive
 * lookup by name.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.Map;

public enum RestApiLocationType {
    PROJECT("Project", ContainerType.PROJECT),
    PERSONAL_SPACE("PersonalSpace", ContainerType.PERSONAL_SPACE);

    private String m_name;
    private ContainerType m_containerType;
    /**
     * Keys are the lower-cased names, filled once from values() in the static block, e.g.
     * "personalspace" for PERSONAL_SPACE.
     */
    private static final Map<String, RestApiLocationType> STRING_TO_ENUM = Maps.newHashMap();

    static {
        for (RestApiLocationType locationType : values()) {
            STRING_TO_ENUM.put(locationType.getName().toLowerCase(), locationType);
        }
    }

    RestApiLocationType(String name, ContainerType containerType){
        m_name = name;
        m_containerType = containerType;
    }

    public String getName() {
        return m_name;
    }

    public static RestApiLocationType fromString(String locationType){
        // Lower-casing the input makes "PROJECT" and "project" both match; an unknown name returns
        // null, and a null argument throws NullPointerException.
        return STRING_TO_ENUM.get(locationType.toLowerCase());
    }

    public static RestApiLocationType fromContainerType(ContainerType containerType){
        switch(containerType) {
            case PROJECT:
                return RestApiLocationType.PROJECT;
            case PERSONAL_SPACE:
                return RestApiLocationType.PERSONAL_SPACE;
            default:
                // Any other container type is rejected; a null containerType throws
                // NullPointerException at the switch.
                throw new InvalidParameterException();
        }
    }
}

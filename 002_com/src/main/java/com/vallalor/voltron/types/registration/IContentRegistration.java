package com.vallalor.voltron.types.registration;

import java.util.Collection;

/**
 * The content types that the search service knows.
 */
public interface IContentRegistration {

    /** All registered types. */
    Collection<ContentType> getTypes();

    /** The type of the given name, or null if no such type is registered. */
    ContentType findType(String name);
}

package com.vallalor.siteisolation;

import java.util.Optional;

/**
 * Supplies the site context of the current thread when no query handler has set one, e.g. from the
 * request being served.
 */
public interface ISiteContextProvider {

    Optional<ISiteContext> getContext();
}

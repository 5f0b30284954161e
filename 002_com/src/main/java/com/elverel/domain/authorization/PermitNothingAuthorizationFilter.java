package com.elverel.domain.authorization;

import java.util.Set;

/**
 * This authorization filter returns false for any request on any content.
 */
public class PermitNothingAuthorizationFilter implements IAuthorizationFilter {

    /**
      * {@inheritDoc}
      */
    @Override
    public boolean isPermissible(final Integer contentId) {
        return false;
    }

    /**
      * {@inheritDoc}
      */
    @Override
    public int size() {
        // Always zero, matching isPermissible denying everything. Merging ids is ignored, so the
        // size never changes.
        return 0;
    }

    /**
      * {@inheritDoc}
      */
    @Override
    public void mergePermissibleIds(Set<Integer> permissibleIds) {
        // do nothing
    }

}

package com.elverel.domain.authorization;

import java.util.Set;

/**
 * This authorization filter places no constraint on any content.
 * {@link #isPermissible(Integer)} always returns true.
 */
public class PermitEverythingAuthorizationFilter implements IAuthorizationFilter {

    /**
     * Reported count only; isPermissible ignores it. Merging replaces it with the merged set's
     * size rather than adding, and a null set throws.
     */
    private int m_size;

    public PermitEverythingAuthorizationFilter(int size) {
        m_size = size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPermissible(final Integer contentId) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        return m_size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mergePermissibleIds(Set<Integer> permissibleIds) {
        // update size
        m_size = permissibleIds.size();
    }

}

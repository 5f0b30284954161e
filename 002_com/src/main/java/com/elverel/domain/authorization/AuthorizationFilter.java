/*
 * Holds a set of permitted IDs: isPermissible tests membership, and mergePermissibleIds intersects
 * the set with another one.
 */
package com.elverel.domain.authorization;

import java.util.Set;

/**
 * Data structure that filters AuthorizableIds against a set of permissible ids.
 */
public class AuthorizationFilter implements IAuthorizationFilter {
	private Set<Integer> m_permissibleIds;

	public AuthorizationFilter(Set<Integer> permissibleIds) {
		m_permissibleIds = permissibleIds;
	}

	public boolean isPermissible(Integer id) {
		return m_permissibleIds.contains(id);
	}

	public int size() {
		return m_permissibleIds.size();
	}

	/**
	 * Intersects in place, so the set passed to the constructor is changed too.
	 */
	public void mergePermissibleIds(Set<Integer> permissibleIds) {
		m_permissibleIds.retainAll(permissibleIds);
	}
}

/*
 * Adapts an LDAP group to a view model whose getters read id, name, domain and description from
 * the wrapped group on each call, so the group must not be null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.ldap.ILdapGroup;

public class ActiveDirectoryGroupViewModel {
	
	private ILdapGroup m_ldapGroup;
	
	public ActiveDirectoryGroupViewModel(ILdapGroup ldapGroup) {
		this.m_ldapGroup = ldapGroup;
	}
	
	public String getId() { return m_ldapGroup.getUniqueIdentifier(); }
	public String getName() { return m_ldapGroup.getName(); }
	public String getDomainName() { return m_ldapGroup.getDomain(); }
	public String getDescription() { return m_ldapGroup.getDescription(); }
}

/*
 * Domain lookups and upkeep: the default and local domains, resolving nicknames to domains or
 * short names, creating domains, finding or creating them, ensuring they exist, paged listing with
 * a count, and renaming by id.
 */
package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;

import java.util.List;

public interface IDomainService {

	int getDefaultId();

	IDomain getDefaultDomain();

	IDomain resolveDomainName(String nickname);

	String getDomainShortName(String nickname);

	IDomain getDomainWithNicknameResolution(String domainName);

	IDomain getLocalDomain(IAuthenticatedUser authenticatedUser);

	IDomain findDomainByName(IAuthenticatedUser authenticatedUser, String domainName);
	
	IDomain createDomain(String domainName);
	
	IDomain findOrCreateDomain(String domainName, String shortName);
	
	IDomain ensureDomainExists(String domainName, String shortName, String familyString);
	
	/**
	 * There are two getDomains overloads. This one returns a plain list by page index and size;
	 * the other applies filters, sort clauses and paging and returns IDomainSearchResult rows with
	 * counts.
	 */
	List<IDomain> getDomains(IAuthenticatedUser authenticatedUser, int pageIndex, int pageSize);

	long getDomainCount(IAuthenticatedUser authenticatedUser);

	PageOfItems<IDomainSearchResult> getDomains(IAuthenticatedUser authenticatedUser,
			FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
			PagingParams pagingParams);

	IDomain updateDomainById(IAuthenticatedUser authenticatedUser, int id, String name,
			String shortName);

}

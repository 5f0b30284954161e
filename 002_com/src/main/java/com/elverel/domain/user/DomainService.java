/*
 * A Spring service that reads and writes Domain entities through JPA. Most lookups go through a
 * shared JPQL helper and return the lowest-id match or null. A domain is resolved when its name or
 * its short name matches the input case-insensitively. New domains get the next id after the
 * current maximum and are persisted inside a transaction. The search method loads every match,
 * sorts it, and then pages it in memory, adding user and group counts for each domain on the page.
 * The IAuthenticatedUser parameters are accepted but never read.
 */
package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.entity.Domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Looks up and creates the user domains (the domains table). The default domain is the local one;
 * a domain is found by its name or its short name (nickname), case-insensitively.
 */
@Service
public class DomainService implements IDomainService {

    @PersistenceContext
    private EntityManager m_entityManager;

    /**
     * The where text is appended to the base JPQL, and the values are bound positionally from 1:
     * params[0] fills ?1, params[1] fills ?2. Values must go through params; only fixed JPQL goes
     * into where.
     */
    private List<Domain> domains(String where, Object... params) {
        TypedQuery<Domain> query = m_entityManager.createQuery("SELECT d FROM Domain d " + where, Domain.class);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query.getResultList();
    }

    /**
     * This returns the first row or null. Callers add ORDER BY d.id, so the first row is the
     * lowest-id match.
     */
    private Domain domain(String where, Object... params) {
        List<Domain> found = domains(where, params);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public int getDefaultId() {
        // This fails with IllegalStateException rather than returning an id when no domain of the
        // LOCAL family exists.
        IDomain domain = getDefaultDomain();
        if (domain == null) {
            throw new IllegalStateException("The repository holds no local domain");
        }
        return domain.getId();
    }

    @Override
    public IDomain getDefaultDomain() {
        // If several LOCAL domains exist, the one with the lowest id is taken.
        return domain("WHERE d.familyName = ?1 ORDER BY d.id", IDomain.Family.LOCAL.getStrIdentifier());
    }

    @Override
    public IDomain resolveDomainName(String nickname) {
        // A null nickname returns null without running a query.
        if (nickname == null) {
            return null;
        }
        // The single ?1 is used in both tests. For example, "SALES" matches a domain whose
        // shortName is "sales" even when its name differs.
        return domain("WHERE lower(d.name) = lower(?1) OR lower(d.shortName) = lower(?1) ORDER BY d.id", nickname);
    }

    @Override
    public String getDomainShortName(String nickname) {
        IDomain domain = resolveDomainName(nickname);
        // When nothing matches, the input is returned unchanged instead of null.
        return domain == null ? nickname : domain.getShortName();
    }

    @Override
    public IDomain getDomainWithNicknameResolution(String domainName) {
        return resolveDomainName(domainName);
    }

    @Override
    public IDomain getLocalDomain(IAuthenticatedUser authenticatedUser) {
        // The user is ignored; the result is the same as getDefaultDomain.
        return getDefaultDomain();
    }

    @Override
    public IDomain findDomainByName(IAuthenticatedUser authenticatedUser, String domainName) {
        // The user is ignored; this resolves by name or short name, like resolveDomainName.
        return resolveDomainName(domainName);
    }

    @Override
    @Transactional
    public IDomain createDomain(String domainName) {
        // This uses the name as the short name too and the ACTIVE_DIRECTORY family. If a domain
        // already resolves, that domain is returned instead.
        return ensureDomainExists(domainName, domainName, IDomain.Family.ACTIVE_DIRECTORY.getStrIdentifier());
    }

    @Override
    @Transactional
    public IDomain findOrCreateDomain(String domainName, String shortName) {
        return ensureDomainExists(domainName, shortName, IDomain.Family.ACTIVE_DIRECTORY.getStrIdentifier());
    }

    @Override
    @Transactional
    public IDomain ensureDomainExists(String domainName, String shortName, String familyString) {
        // A domain whose name or short name matches domainName is returned as found: its short
        // name and family are not checked or changed to the arguments.
        IDomain found = resolveDomainName(domainName);
        if (found != null) {
            return found;
        }
        // The family is validated only on the create path, so an unknown family is accepted
        // whenever a match already exists.
        if (IDomain.Family.fromString(familyString) == null) {
            throw new IllegalArgumentException("Unknown domain family: " + familyString);
        }
        // MAX returns null on an empty table, which gives id 1. Otherwise ids 1, 2 and 5 give 6.
        Integer maxId = m_entityManager.createQuery("SELECT MAX(d.id) FROM Domain d", Integer.class).getSingleResult();
        Domain domain = new Domain();
        domain.setId(maxId == null ? 1 : maxId + 1);
        domain.setName(domainName);
        // A null shortName falls back to the full domain name.
        domain.setShortName(shortName == null ? domainName : shortName);
        domain.setFamilyName(familyString);
        // The entity is persisted within the @Transactional call, and the same managed instance is
        // returned.
        m_entityManager.persist(domain);
        return domain;
    }

    @Override
    public List<IDomain> getDomains(IAuthenticatedUser authenticatedUser, int pageIndex, int pageSize) {
        TypedQuery<Domain> query = m_entityManager.createQuery("SELECT d FROM Domain d ORDER BY d.id", Domain.class);
        // A pageSize of 0 or less returns every domain, and a negative pageIndex counts as 0. For
        // example, pageIndex 2 with pageSize 10 skips 20 rows and returns up to 10.
        if (pageSize > 0) {
            query.setFirstResult(Math.max(pageIndex, 0) * pageSize).setMaxResults(pageSize);
        }
        // The copy widens List<Domain> to List<IDomain>, which Java generics do not do without it.
        return new ArrayList<>(query.getResultList());
    }

    @Override
    public long getDomainCount(IAuthenticatedUser authenticatedUser) {
        return m_entityManager.createQuery("SELECT COUNT(d) FROM Domain d", Long.class).getSingleResult();
    }

    @Override
    public PageOfItems<IDomainSearchResult> getDomains(IAuthenticatedUser authenticatedUser, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Only an equals filter on "name" is honoured, and it matches either name or short name.
        // Any other filter is ignored.
        String name = filterParams == null ? null : filterParams.getEqualsValue("name");
        StringBuilder order = new StringBuilder();
        if (sortOrderClauses != null) {
            for (SortOrderClause clause : sortOrderClauses) {
                // Only the field names "name" and "shortName" map to columns; any other field
                // sorts by id.
                String field = "name".equals(clause.fieldShortName) ? "d.name"
                        : "shortName".equals(clause.fieldShortName) ? "d.shortName" : "d.id";
                // The first clause opens with ORDER BY and later ones follow a comma. For example,
                // name ascending then id descending gives " ORDER BY d.name ASC, d.id DESC".
                order.append(order.length() == 0 ? " ORDER BY " : ", ").append(field).append(clause.ascending ? " ASC" : " DESC");
            }
        }
        if (order.length() == 0) {
            // With no clauses, rows are ordered by id so that paging stays stable.
            order.append(" ORDER BY d.id");
        }
        // Every matching row is loaded; the paging below cuts the list in memory.
        List<Domain> all = name == null ? domains(order.toString())
                : domains("WHERE lower(d.name) = lower(?1) OR lower(d.shortName) = lower(?1)" + order, name);
        // A missing start index means 0, and a missing maxItems means the whole list.
        int start = pagingParams == null || pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
        int max = pagingParams == null || pagingParams.maxItems == null ? all.size() : pagingParams.maxItems;
        List<IDomainSearchResult> page = new ArrayList<>();
        // Both bounds are clamped to the list size. With 25 rows, start 20 and max 10 give rows 20
        // to 24 (five items), and start 30 gives an empty page.
        for (Domain domain : all.subList(Math.min(start, all.size()), Math.min(start + max, all.size()))) {
            // Each domain on the page costs two COUNT queries: one for system users and one for
            // groups.
            page.add(new DomainSearchResult(domain, count("SystemUser", "u.domain.id", domain.getId()),
                    count("UserGroup", "u.domainId", domain.getId())));
        }
        // The total is the full match count. The more flag compares start plus the page size with
        // it: 20 + 5 < 25 is false.
        return new PageOfItems<>(page, all.size(), start + page.size() < all.size());
    }

    /**
     * The entity and field names are spliced into the JPQL, while the domain id is bound as ?1.
     * The Long count is narrowed to int.
     */
    private int count(String entity, String field, int domainId) {
        return m_entityManager.createQuery("SELECT COUNT(u) FROM " + entity + " u WHERE " + field + " = ?1", Long.class)
                .setParameter(1, domainId).getSingleResult().intValue();
    }

    @Override
    @Transactional
    public IDomain updateDomainById(IAuthenticatedUser authenticatedUser, int id, String name, String shortName) {
        // The domain is looked up by primary key; an unknown id returns null without changing
        // anything.
        Domain domain = m_entityManager.find(Domain.class, id);
        if (domain == null) {
            return null;
        }
        // a name not given stays (the callers ask for at least one of the two)
        if (name != null) {
            domain.setName(name);
        }
        if (shortName != null) {
            domain.setShortName(shortName);
        }
        // The entity is managed, so setter changes are written when the transaction commits, with
        // no merge call.
        return domain;
    }

    /**
     * Wraps one domain together with its user and group counts, fixed when it was built. Later
     * changes to the database do not update them.
     */
    private static final class DomainSearchResult implements IDomainSearchResult {
        private final Domain m_domain;
        private final int m_userCount;
        private final int m_groupCount;

        DomainSearchResult(Domain domain, int userCount, int groupCount) {
            m_domain = domain;
            m_userCount = userCount;
            m_groupCount = groupCount;
        }

        @Override
        public int getId() {
            return m_domain.getId();
        }

        @Override
        public String getName() {
            return m_domain.getName();
        }

        @Override
        public String getShortName() {
            return m_domain.getShortName();
        }

        @Override
        public int getUserCount() {
            return m_userCount;
        }

        @Override
        public int getGroupCount() {
            return m_groupCount;
        }
    }
}

/*
 * Reads and writes PermissionTemplate rows through the entity manager inherited from BaseDaoJpa.
 * Rows are matched on template type, container type and id, grantee type and id, and capability
 * id. Each single-container method wraps its id in a one-element list and delegates to the list
 * version. The two fetch methods do not query directly: they pass their arguments to the Spring
 * transaction aspect's around advice, which runs the matching static aroundBody method inside a
 * read-only transaction.
 */
package com.elverel.domain.authorization;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.authorization.entity.PermissionTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Permission templates: the permissions a container (project, personal space, database) hands to
 * the content of one type placed in it.
 */
@Repository
public class PermissionTemplateDaoJpa extends BaseDaoJpa<PermissionTemplate> implements IPermissionTemplateDao
{
    /**
     * Join-point descriptions for the two fetch methods: ajc$tjp_0 for the excluded-users form and
     * ajc$tjp_1 for the grantee and capability form. They are set once by ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    /**
     * Runs when the class loads, so both join-point fields are filled before any fetch passes them
     * to the aspect.
     */
    static
    {
        ajc$preClinit();
    }

    public PermissionTemplateDaoJpa()
    {
        // Gives the base DAO the entity class its shared query helpers work on.
        super(PermissionTemplate.class);
    }

    /**
     * The templates of the given type on the containers, leaving out those granted to the excluded
     * users (null excludes none).
     */
    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionTemplate> fetchPermissionTemplates(IPermissionTemplate.TemplateType templateType,
                                                             ContainerType containerType,
                                                             Collection<Integer> containerIds,
                                                             Collection<Integer> excludedUserIds)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Holds the target and the arguments in the same order as
        // fetchPermissionTemplates_aroundBody0's parameters, for the closure to pass on.
        Object[] state = new Object[] {this, templateType, containerType, containerIds, excludedUserIds};
        // The advice uses the join point to find this method's read-only @Transactional attribute
        // and runs the closure inside that transaction. It returns the body's result as Object,
        // hence the cast.
        return (List<PermissionTemplate>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionTemplateDaoJpa$AjcClosure1(state), ajc$tjp_0);
    }

    /**
     * The templates of the given type on the containers granted to the given grantees for the
     * given capabilities.
     */
    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionTemplate> fetchPermissionTemplates(IPermissionTemplate.TemplateType templateType,
                                                             IPermission.GranteeType granteeType,
                                                             ContainerType containerType,
                                                             Collection<Integer> containerIds,
                                                             Collection<Integer> granteeIds,
                                                             Collection<Integer> capIds)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Same pattern as the first fetch, with the six arguments in
        // fetchPermissionTemplates_aroundBody2's parameter order and ajc$tjp_1 as the join point.
        Object[] state = new Object[] {this, templateType, granteeType, containerType, containerIds, granteeIds, capIds};
        return (List<PermissionTemplate>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionTemplateDaoJpa$AjcClosure3(state), ajc$tjp_1);
    }

    @Override
    public void deletePermissionTemplates(final IPermissionTemplate.TemplateType templateType,
                                          final ContainerType containerType,
                                          final int containerId,
                                          final Set<ExplicitPermission> existingPermissions)
    {
        // Delegates with a one-element list, so both forms share one guard and one query.
        deletePermissionTemplates(templateType, containerType, Collections.singletonList(containerId), existingPermissions);
    }

    /**
     * Deletes, on each container, the templates of the given grantees and capabilities, whatever
     * their value.
     */
    @Override
    public void deletePermissionTemplates(final IPermissionTemplate.TemplateType templateType,
                                          final ContainerType containerType,
                                          final List<Integer> containerIds,
                                          final Set<ExplicitPermission> existingPermissions)
    {
        // No container, or a null permission set, returns before any statement is built. No DELETE
        // is then sent with an empty IN list.
        if (containerIds == null || containerIds.isEmpty() || existingPermissions == null)
        {
            return;
        }
        // Sends one DELETE per permission, covering all containers at once. For 3 permissions on 2
        // containers that is 3 statements. The permission's value is not in the WHERE clause, so a
        // row matches whatever value it holds.
        for (ExplicitPermission permission : existingPermissions)
        {
            m_entityManager.createQuery(
                    "DELETE FROM PermissionTemplate t WHERE t.templateType = ?1 AND t.containerType = ?2"
                    + " AND t.containerId IN (?3) AND t.granteeId = ?4 AND t.granteeType = ?5 AND t.capabilityId = ?6")
                .setParameter(1, templateType)
                .setParameter(2, containerType)
                .setParameter(3, containerIds)
                .setParameter(4, permission.getGranteeId())
                .setParameter(5, permission.getGranteeType())
                .setParameter(6, permission.getCap().getId())
                .executeUpdate();
        }
    }

    @Override
    public void deleteAllPermissionTemplatesForContainer(final ContainerType containerType, final int containerId)
    {
        // Delegates with a one-element list to the multi-container delete.
        deleteAllPermissionTemplatesForContainers(containerType, Collections.singletonList(containerId));
    }

    @Override
    public void deleteAllPermissionTemplatesForContainers(final ContainerType containerType, final List<Integer> containerIds)
    {
        // Guard for a null or empty list, so the IN clause below always has at least one id.
        if (containerIds == null || containerIds.isEmpty())
        {
            return;
        }
        // Removes every template on the containers, of every template type, grantee and
        // capability.
        m_entityManager.createQuery("DELETE FROM PermissionTemplate t WHERE t.containerType = ?1 AND t.containerId IN (?2)")
            .setParameter(1, containerType)
            .setParameter(2, containerIds)
            .executeUpdate();
    }

    @Override
    public void insertPermissionTemplates(final IPermissionTemplate.TemplateType templateType,
                                          final ContainerType containerType,
                                          final int containerId,
                                          final Set<ExplicitPermission> newPermissions,
                                          final int siteId)
    {
        // Delegates with a one-element list to the multi-container insert.
        insertPermissionTemplates(templateType, containerType, Collections.singletonList(containerId), newPermissions, siteId);
    }

    @Override
    public void insertPermissionTemplates(final IPermissionTemplate.TemplateType templateType,
                                          final ContainerType containerType,
                                          final List<Integer> containerIds,
                                          final Set<ExplicitPermission> newPermissions,
                                          final int siteId)
    {
        // Only nulls are caught here; an empty list or set makes the loops below do nothing.
        if (containerIds == null || newPermissions == null)
        {
            return;
        }
        // Persists one row per container and permission pair, so 2 containers and 3 permissions
        // give 6 rows. No lookup for existing rows is made; addOrUpdatePermissionTemplate is the
        // method that does one.
        for (Integer containerId : containerIds)
        {
            for (ExplicitPermission permission : newPermissions)
            {
                m_entityManager.persist(newTemplate(templateType, containerType, containerId, permission, siteId));
            }
        }
    }

    /**
     * Sets the value of the grantee's template for the capability, adding the template when there
     * is none.
     */
    @Override
    public void addOrUpdatePermissionTemplate(IPermissionTemplate.TemplateType templateType, ContainerType containerType,
                                              int containerId, ExplicitPermission newPermission, int siteId)
    {
        // Looks up rows by the full key (template type, container, grantee and capability),
        // leaving the permission value out, so rows with any current value are found.
        List<PermissionTemplate> existing = queryForMultipleResults(
            "SELECT t FROM PermissionTemplate t WHERE t.templateType = ?1 AND t.containerType = ?2 AND t.containerId = ?3"
            + " AND t.granteeId = ?4 AND t.granteeType = ?5 AND t.capabilityId = ?6",
            templateType, containerType, containerId, newPermission.getGranteeId(), newPermission.getGranteeType(),
            newPermission.getCap().getId());
        // With no match a new row is persisted, and the return skips the update loop.
        if (existing.isEmpty())
        {
            m_entityManager.persist(newTemplate(templateType, containerType, containerId, newPermission, siteId));
            return;
        }
        // Every matching row gets the new value and no save call is made. The change relies on the
        // entity manager writing the loaded entities back.
        for (PermissionTemplate template : existing)
        {
            template.setPermission(newPermission.getPerm().getIntValue());
        }
    }

    @Override
    public void deletePermissions(IPermission.GranteeType granteeType, int granteeId)
    {
        // Removes the grantee's templates across all containers and template types.
        m_entityManager.createQuery("DELETE FROM PermissionTemplate t WHERE t.granteeType = ?1 AND t.granteeId = ?2")
            .setParameter(1, granteeType)
            .setParameter(2, granteeId)
            .executeUpdate();
    }

    private static PermissionTemplate newTemplate(IPermissionTemplate.TemplateType templateType, ContainerType containerType,
                                                  int containerId, ExplicitPermission permission, int siteId)
    {
        // Stores the capability as its id and the permission as its int value, in the column order
        // the constructor takes.
        return new PermissionTemplate(templateType, permission.getGranteeType(), permission.getGranteeId(),
            permission.getCap().getId(), permission.getPerm().getIntValue(), containerId, containerType, siteId);
    }

    /**
     * Body of the first fetch; it runs inside the read-only transaction the aspect opens.
     */
    static final List fetchPermissionTemplates_aroundBody0(PermissionTemplateDaoJpa ajc$this,
                                                           IPermissionTemplate.TemplateType templateType,
                                                           ContainerType containerType,
                                                           Collection containerIds,
                                                           Collection excludedUserIds)
    {
        // A null or empty container list yields a new, empty, mutable list and sends no query.
        if (containerIds == null || containerIds.isEmpty())
        {
            return new ArrayList<PermissionTemplate>();
        }
        // A null or empty exclusion list leaves out the extra clause. Parameters 4 and 5 are then
        // not bound, because JPA rejects binding a parameter the query does not declare.
        boolean exclude = excludedUserIds != null && !excludedUserIds.isEmpty();
        TypedQuery<PermissionTemplate> query = ajc$this.m_entityManager.createQuery(
            "SELECT t FROM PermissionTemplate t WHERE t.templateType = ?1 AND t.containerType = ?2 AND t.containerId IN (?3)"
            + (exclude ? " AND NOT (t.granteeType = ?4 AND t.granteeId IN (?5))" : ""), PermissionTemplate.class);
        query.setParameter(1, templateType);
        query.setParameter(2, containerType);
        query.setParameter(3, containerIds);
        if (exclude)
        {
            query.setParameter(4, IPermission.GranteeType.User);
            query.setParameter(5, excludedUserIds);
        }
        return query.getResultList();
    }

    static final List fetchPermissionTemplates_aroundBody2(PermissionTemplateDaoJpa ajc$this,
                                                           IPermissionTemplate.TemplateType templateType,
                                                           IPermission.GranteeType granteeType,
                                                           ContainerType containerType,
                                                           Collection containerIds,
                                                           Collection granteeIds,
                                                           Collection capIds)
    {
        // An empty or null container, grantee or capability collection makes the result empty, so
        // a new list is returned without a query.
        if (containerIds == null || containerIds.isEmpty() || granteeIds == null || granteeIds.isEmpty()
            || capIds == null || capIds.isEmpty())
        {
            return new ArrayList<PermissionTemplate>();
        }
        return ajc$this.queryForMultipleResults(
            "SELECT t FROM PermissionTemplate t WHERE t.templateType = ?1 AND t.granteeType = ?2 AND t.containerType = ?3"
            + " AND t.containerId IN (?4) AND t.granteeId IN (?5) AND t.capabilityId IN (?6)",
            templateType, granteeType, containerType, containerIds, granteeIds, capIds);
    }

    /**
     * Builds, for each fetch method, a method-execution description with its public modifier
     * ("1"), name, parameter types and names, and List return type. The aspect reads the
     * transaction attribute through these descriptions.
     */
    private static void ajc$preClinit()
    {
        Factory factory = new Factory("PermissionTemplateDaoJpa.java", PermissionTemplateDaoJpa.class);
        String owner = "com.elverel.domain.authorization.PermissionTemplateDaoJpa";
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchPermissionTemplates", owner,
            "com.elverel.domain.authorization.IPermissionTemplate$TemplateType:com.elverel.domain.authorization.ContainerType:"
            + "java.util.Collection:java.util.Collection", "templateType:containerType:containerIds:excludedUserIds", "",
            "java.util.List"), 0);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchPermissionTemplates", owner,
            "com.elverel.domain.authorization.IPermissionTemplate$TemplateType:com.elverel.domain.authorization.IPermission$GranteeType:"
            + "com.elverel.domain.authorization.ContainerType:java.util.Collection:java.util.Collection:java.util.Collection",
            "templateType:granteeType:containerType:containerIds:granteeIds:capIds", "", "java.util.List"), 0);
    }
}

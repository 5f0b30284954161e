/*
 * Returns the authorizable permission sets for a batch of params and builds any that are missing.
 * It first fetches the existing sets from PermissionSetService. If fewer sets come back than there
 * are params, it indexes the results by authorizable type, authorizable id and permission set
 * class id to find the params that have no match. For each distinct type and id among those, it
 * asks the service to update and return that authorizable's sets, then keeps only those whose
 * class was requested.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.AuthorizationHelper;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no mutable state of its own beyond the two collaborators injected through the constructor.
 */
@Component
public class PermissionSetHelper {

    private final PermissionSetService m_permissionSetService;
    private final PermissionSetClassHelper m_permissionSetClassHelper;

    @Autowired
    public PermissionSetHelper(PermissionSetService permissionSetService,
                               PermissionSetClassHelper permissionSetClassHelper) {
        m_permissionSetService = permissionSetService;
        m_permissionSetClassHelper = permissionSetClassHelper;
    }


    /**
     * Loads the AuthorizablePermissionSet for the given list of PermissionSetParams
     * This method will lazily compute permission sets if they do not already exist for a given params object
     * In the case that we lazily compute permission sets here, we also create the AuthorizablePermissionSets referencing such a permission set
     */
    public List<AuthorizablePermissionSet> lazilyLoadAuthorizablePermissionSets(int siteId, Collection<PermissionSetParams> params)
    {


        // This is a mutable copy, so the sets computed later can be appended to what the service
        // returned.
        List<AuthorizablePermissionSet> authorizablePermissionSets = new ArrayList<>();

        authorizablePermissionSets.addAll(m_permissionSetService.getPermissionSetsForAuthorizables(siteId,params));
        // These two sizes are recorded for monitoring before the shortcut check, so they are
        // captured on both paths.
        Monitoring.setAttribute("paramsSize", params.size());
        Monitoring.setAttribute("authorizablePermissionSetsSize", authorizablePermissionSets.size());
        // If all permission sets exist, we're done
        if(params.size() == authorizablePermissionSets.size())
        {
            return authorizablePermissionSets;
        }

        // Construct permission sets for items where we do not have APSs already
        Map<AuthorizableType, Map<Integer, Map<Integer, List<AuthorizablePermissionSet>>>> index = authorizablePermissionSets.stream()
                .collect(Collectors.groupingBy(AuthorizablePermissionSet::getAuthorizableType,
                        Collectors.groupingBy(AuthorizablePermissionSet::getAuthorizableId,
                                Collectors.groupingBy(this::getPermissionSetClassIdForAps))));

        List<PermissionSetParams> paramsNeedingComputation = new ArrayList<>();
        for(PermissionSetParams param : params)
        {

            AuthorizableType at = AuthorizationHelper.getEntityAuthZType(param.authorizableType);
            int permissionSetClassId = m_permissionSetClassHelper.getId(param.permissionSetClass);
            List<AuthorizablePermissionSet> matchingPermissionSets;
            // A missing key at any of the three levels makes get return null, and the next get
            // throws, so any gap counts as no match.
            try {
                matchingPermissionSets = index.get(at).get(param.authorizableId).get(permissionSetClassId);
            }
            catch (NullPointerException e)
            {
                matchingPermissionSets = null;
            }
            if(matchingPermissionSets == null)
            {
                paramsNeedingComputation.add(param);
            }

        }
        // The missing params are grouped so each type and id pair yields one set of class ids;
        // duplicate params collapse in the Set.
        Map<AuthorizableType, Map<Integer, Set<Integer>>> paramIndex = paramsNeedingComputation.stream()
                .collect(Collectors.groupingBy(param -> AuthorizationHelper.getEntityAuthZType(param.authorizableType),
                        Collectors.groupingBy(param -> param.authorizableId, Collectors.mapping(param -> m_permissionSetClassHelper.getId(param.permissionSetClass), Collectors.toSet()))));

        for(AuthorizableType at : paramIndex.keySet())
        {
            Map<Integer, Set<Integer>> innerIndex = paramIndex.get(at);
            for(Integer id : innerIndex.keySet())
            {
                Set<Integer> permissionSetClassIds = innerIndex.get(id);
                // One service call is made per type and id pair, however many classes are missing.
                // For example, item 7 missing classes 1 and 2 gives one call, keeping sets whose
                // class is 1 or 2.
                List<AuthorizablePermissionSet> matchingAps = m_permissionSetService.updateAndReturnPermissionSetForAuthorizable(siteId, at, id)
                        .stream().filter(
                                aps -> permissionSetClassIds.contains(getPermissionSetClassIdForAps(aps))
                        ).collect(Collectors.toList());
                authorizablePermissionSets.addAll(matchingAps);
            }
        }
        return authorizablePermissionSets;
    }


    /**
     * This is the same class id key used for both the result index and the filter, so lookups and
     * filtering agree.
     */
    private int getPermissionSetClassIdForAps(AuthorizablePermissionSet aps)
    {
            return aps.getPermissionSet().getPermissionSetClass().getId();
    }

    private int getPermissionSetIdForAps(AuthorizablePermissionSet aps)
    {
        return aps.getPermissionSet().getId();
    }
}

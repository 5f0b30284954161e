/*
 * Holds the permission records returned by a batch query and answers lookups by resource and
 * capability. The constructor keeps the list as given and indexes it once into a map from resource
 * id to a map from capability to record. getPermissionsFor reads that index and builds a denied
 * record for any pair it lacks, so callers never receive null.
 */
package com.elverel.recommendations.remoteservices;

import com.elverel.domain.authorization.protobuf.AuthorizationServiceOuterClass;
import com.elverel.domain.authorization.protobuf.CapOuterClass;
import com.elverel.domain.authorization.protobuf.PermissionsOuterClass;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A structure of permissions.
 */
public class PermissionsMatrix
{
    /**
     * These are the records in their original order, returned as is by getAllPermissions.
     */
    private final List<PermissionsOuterClass.Permissions>                                       m_permissions;
    /**
     * Built once in the constructor and never changed afterwards. It is the only source for
     * getPermissionsFor.
     */
    private final Map<Integer, Map<CapOuterClass.Cap, PermissionsOuterClass.Permissions>>       m_permissionMap;

    public PermissionsMatrix( List<PermissionsOuterClass.Permissions> permissions )
    {
        m_permissions = permissions;
        m_permissionMap = createMap( permissions );
    }

    public PermissionsMatrix( AuthorizationServiceOuterClass.PermissionsMatrixResponse responseObject )
    {
        this( responseObject.getPermissionsList() );
    }

    private Map<Integer, Map<CapOuterClass.Cap, PermissionsOuterClass.Permissions>> createMap( List<PermissionsOuterClass.Permissions> permissions )
    {
        // Collectors.toMap throws IllegalStateException if two records share the same resource id
        // and capability, so the constructor fails on such input instead of picking one.
        return permissions.stream().collect( Collectors.groupingBy( PermissionsOuterClass.Permissions::getResourceId,
                                                                    Collectors.toMap( p -> p.getCap(),
                                                                                      Function.identity() ) ) );
    }

    public List<PermissionsOuterClass.Permissions> getAllPermissions()
    {
        return m_permissions;
    }

    public PermissionsOuterClass.Permissions getPermissionsFor( int resourceId, CapOuterClass.Cap capability )
    {
        Map<CapOuterClass.Cap, PermissionsOuterClass.Permissions> permissionsForUserOnResource = m_permissionMap.get( resourceId );

        if( null == permissionsForUserOnResource )
        {
            // For example, with records only for resource 7, a query for resource 9 lands here. It
            // returns a record with resourceId 9, the requested capability and hasPermission
            // false.
            return createNoPermissions( resourceId, capability );
        }

        PermissionsOuterClass.Permissions permissions = permissionsForUserOnResource.get( capability );
        if( null == permissions )
        {
            // The resource is known but this capability is not, so the same default denial is
            // returned.
            return createNoPermissions( resourceId, capability );
        }

        return permissions;
    }

    private static PermissionsOuterClass.Permissions createNoPermissions( int resourceId, CapOuterClass.Cap capability )
    {
        // Only these three fields are set, so every other field of the record keeps its protobuf
        // default.
        return PermissionsOuterClass.Permissions.newBuilder()
                          .setResourceId( resourceId )
                          .setCap( capability )
                          .setHasPermission( false )
                          .build();
    }
}

/*
 * A domain entry: its id, its name, and a permission value, either IS_ALLOWED or IS_BLOCKED.
 */
package com.elverel.domain.online.edgepool;

public interface IEdgePoolDomain {

    String getId();

    String getDomainName();

    Enum<EdgePoolDomainPermissions> getDomainPermissions();

}

// Stand-in for the content synchronization interfaces of an outside library that no served package
// provides (the package the project's imports name). Only the members the project calls or
// implements. Kept under stubs/content/sync; javac takes the package from the declaration below.
package tableau.content.sync;

import com.vallalor.sites.SiteIdentifier;

import java.util.Set;

/**
 * The replica side of a synchronization: pages of replicas of one content type in sync id order,
 * and deletion of replicas whose originals are gone.
 */
public interface IReplicaService {
    IPage<IReplica> getReplicas(SiteIdentifier siteIdentifier, String contentType, int maxPageSize);

    void deleteReplicas(SiteIdentifier siteIdentifier, String contentType, Set<Long> syncIds);

    int getCurrentVersion(String contentTypeName);
}

// Stand-in for the content synchronization interfaces of an outside library that no served package
// provides (the package the project's imports name). Only the members the project calls or
// implements. Kept under stubs/content/sync; javac takes the package from the declaration below.
package tableau.content.sync;

import com.vallalor.sites.SiteIdentifier;

import java.util.Set;

/**
 * The original side of a synchronization: pages of originals in sync id order, and reindexing of
 * the originals the replica side lacks or holds stale.
 */
public interface IOriginalService {
    IPage<IOriginal> getOriginals(SiteIdentifier siteIdentifier, int maxItems);

    void reindexOriginals(SiteIdentifier siteIdentifier, Set<Long> contentIds);

    int getCurrentVersion(String contentTypeName);

    int getTotalItemsCount();

    int reindexOriginalsForSite(long siteId);
}

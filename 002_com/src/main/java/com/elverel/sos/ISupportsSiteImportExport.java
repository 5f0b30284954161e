package com.elverel.sos;

import java.io.File;
import java.util.List;

/**
 * A type whose items move with a site when the site is exported or imported, addressed by the
 * site's id. A type implements one form of each of export and import; the other form falls back
 * to it.
 */
public interface ISupportsSiteImportExport {

    /** The site an export is taken from or an import goes to. */
    interface ISiteDetails {
        int getSiteId();

        String getSiteLuid();
    }

    List<String> listSite(int siteId);

    File exportFromSite(IAccess access, String id);

    default File exportFromSite(IAccess access, ISiteDetails site, String id, boolean isVirtual) {
        return exportFromSite(access, id);
    }

    default String importIntoSite(IAccess access, String incomingId, File incomingFile, boolean continueOnIgnorableErrors) {
        return importIntoSite(access, null, incomingId, incomingFile, IAccess.ItemType.FILE, continueOnIgnorableErrors);
    }

    default String importIntoSite(IAccess access, ISiteDetails targetSite, String incomingId, File incomingFile,
                                  IAccess.ItemType itemType, boolean continueOnIgnorableErrors) {
        return importIntoSite(access, incomingId, incomingFile, continueOnIgnorableErrors);
    }
}

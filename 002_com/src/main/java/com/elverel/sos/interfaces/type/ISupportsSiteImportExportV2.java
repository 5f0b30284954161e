package com.elverel.sos.interfaces.type;

import com.elverel.sos.IAccess;
import com.elverel.sos.interfaces.ISosSiteContext;

import java.io.File;
import java.util.List;

/** A type whose items move with a site when the site is exported or imported. */
public interface ISupportsSiteImportExportV2 {
    /** The ids of the items of the site. */
    List<String> listSite(ISosSiteContext siteContext);

    /** The stored item as a local file or folder to put in the export. */
    File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String id, boolean isVirtual);

    /**
     * Stores an imported item for the site and points the repository at it.
     *
     * @return the id the item is stored under
     */
    String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String incomingId, File incomingFile,
                                 IAccess.ItemType itemType, boolean continueOnIgnorableErrors);
}

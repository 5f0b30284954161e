/*
 * Field set of an indexed flow, content type "flow" by the package's naming rule: all shared field
 * sets plus container, draft owner ids, content version, extract encryption state, failed
 * output-step run ids, favorites, file type and size.
 */
package com.vallalor.voltron.types;

import com.vallalor.voltron.types.fieldsets.ICreatedTime;
import com.vallalor.voltron.types.fieldsets.IDescribedContent;
import com.vallalor.voltron.types.fieldsets.IModifiedContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IParentProjectContent;
import com.vallalor.voltron.types.fieldsets.ITaggedContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;
import java.util.List;

/**
 * A flow.
 */
public interface ISearchableFlow extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IDescribedContent, IParentProjectContent, ITaggedContent {
    String getContainerName();
    List<Long> getContentDraftOwnerIds();
    Long getContentVersion();
    Long getExtractEncryptionState();
    List<Long> getFailedFlowOutputStepRunIds();
    Long getFavoritesTotal();
    String getFileType();
    Long getSize();
}

package com.vallalor.voltron.types;

import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;

/**
 * A collection, which the collections service indexes.
 */
public interface ISearchableCollection extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent {
}

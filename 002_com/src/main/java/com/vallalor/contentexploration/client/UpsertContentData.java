package com.vallalor.contentexploration.client;

import com.vallalor.voltron.types.ISearchableContent;

import java.util.Collections;
import java.util.Set;

/**
 * A content item to index: the content, its URI and the ids of the users who own it.
 */
public class UpsertContentData {

    public final ISearchableContent content;
    public final String contentUri;
    public final Set<Long> owners;

    public UpsertContentData(ISearchableContent content, String contentUri, Set<Long> owners) {
        this.content = content;
        this.contentUri = contentUri;
        this.owners = owners == null ? Collections.emptySet() : owners;
    }
}

package com.vallalor.cometa.contentMetadata.client;

/**
 * The content draft metadata service: keeps the drafts (auto-saved, unpublished versions) of
 * content.
 */
public interface IContentDraftMetadataServiceClient {

    /** A client that acts as the given user of the given site. */
    ApiClient createClient(String userLuid, String siteLuid, String sessionToken);

    /** Deletes the drafts of the content with the given luid. */
    void deleteDraftByParentContent(ApiClient client, String parentContentLuid) throws ApiException;
}

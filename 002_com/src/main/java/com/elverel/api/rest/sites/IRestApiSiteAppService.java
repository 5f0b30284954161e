package com.elverel.api.rest.sites;

import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Every operation takes the calling user. The operations that read or write a request body also
 * take the API version the request was made with.
 */
public interface IRestApiSiteAppService
{
    /**
     * Gets a site, either the current one or the site specified by 'siteLuidOrContentUrl' param
     *
     * @param authUser -- calling user
     * @param siteLuidOrContentUrl -- site to retrieve
     *
     * @return -- site view response representing the site
     */
    TsResponse getSite(RestApiVersion apiVersion, IAuthenticatedUser authUser, String siteLuidOrContentUrl);

    /**
     * @return info on sites on this server
     */
    TsResponse getSites(RestApiVersion apiVersion, IAuthenticatedUser authUser, PagingParams pagingParams, RestApiFilterQuery filterQuery);

    /**
     * update site attributes
     *
     * @param authUser
     * @param siteType
     * @param defaultThumbnailImage
     */
    TsResponse updateSite(RestApiVersion apiVersion, IAuthenticatedUser authUser, SiteType siteType, byte[] defaultThumbnailImage);

    /**
     *  create site on server
     *
     * @param authUser
     * @param serverAdminCreateSiteAttributes
     * @return encapsulated site view
     */
    TsResponse createSite(RestApiVersion apiVersion, IAuthenticatedUser authUser, SiteType serverAdminCreateSiteAttributes);

    /**
     * No site identifier is passed, so the site acted on is not chosen by the caller through this
     * method.
     */
    void deleteSite(IAuthenticatedUser authUser);

    /**
     * Takes only the calling user, like deleteSite; no site or encryption mode is passed in.
     */
    void reencryptExtracts(IAuthenticatedUser authUser);

    void encryptExtracts(IAuthenticatedUser authUser);

    void decryptExtracts(IAuthenticatedUser authUser);

}

package com.elverel.domain.content.printer;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

/**
 * Encapsulates PrintToPDF services
 *
 */
interface IContentTypePrinter
{

    /**
     * Grab and parse the content identified by contentHrefLink
     *
     * @param user User to render the view as
     * @param ticket Session ticket as a uuid string
     * @param siteId site id
     * @param ppVizportalUrlHost site vizportalUrlHost site identification of serverName and port
     * @return view print results
     */
    IPrinterResults print(IAuthenticatedUser user, String ticket, int siteId, IUser ppVizportalUrlHost);


    /**
     * Grab and parse the content identified by the given parameters.
     *
     * @param user User to render the view as
     * @param ticket Session ticket as a uuid string
     * @param siteId site id
     * @param ppVizportalUrlHost site vizportalUrlHost site identification of serverName and port
     * @param optionalParameters optional parameters include contentUrl and isAsyncLegacy to be supported later
     * @return view print results
     */
    IPrinterResults print(IAuthenticatedUser user, String ticket, int siteId, IUser ppVizportalUrlHost,
            IPrinterOptionalParameters optionalParameters);

    /**
     * The content type comes back as a String, unlike the ContentType used by the permissions
     * interfaces. Matching a printer to content therefore compares strings. The print overloads
     * match those of IServerContentPrinterService.
     */
    String getContentType();
}

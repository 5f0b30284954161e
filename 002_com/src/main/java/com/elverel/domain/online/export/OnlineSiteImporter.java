/*
 * Extends the site import so that users keep their luids when an import replaces an existing site.
 * finishImport first looks up the target site, whose URL namespace comes from the import job's
 * context, and maps each current user's auth user ID to their luid. It then runs the base import,
 * looks the site up again, and rewrites the luids of that site's users from the map. The map must
 * be built before super.finishImport runs so that it records the luids as they were before the
 * import.
 */
package com.elverel.domain.online.export;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.export.Config;
import com.elverel.domain.export.IImportResult;
import com.elverel.domain.export.ImportJob;
import com.elverel.domain.export.Importer;
import com.elverel.domain.export.SiteHelperFactory;
import com.elverel.domain.export.SiteImporter;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Registered as the primary SiteImporter only when wgserver.sitelookup is set to external, so in
 * that configuration it replaces the base importer.
 */
@Component
@Primary
@ConditionalOnAppConfiguration(key = "wgserver.sitelookup", value = "external")
public class OnlineSiteImporter extends SiteImporter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineSiteImporter.class);

    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public OnlineSiteImporter(Importer importer, ISiteService siteService, SiteHelperFactory siteHelperFactory,
                              IUserService userService, IAuthorizationService authorizationService)
    {
        super(importer, siteService, siteHelperFactory);
        m_siteService = siteService;
        m_userService = userService;
        m_authorizationService = authorizationService;
    }

    @Override
    public IImportResult finishImport(Config config, File workingDirectory, boolean continueOnIgnorableErrors) throws Exception
    {
        // Absent when no site with this namespace exists yet, for example on a first import; the
        // map is then empty and no luids are carried over.
        Optional<ISite> existingSite = getSite(workingDirectory);

        Map<String, String> authUserIdToUserLuidMap = getAuthUserIdToUserLuidMap(existingSite);

        IImportResult result = super.finishImport(config, workingDirectory, continueOnIgnorableErrors);

        Optional<ISite> importedSite = getSite(workingDirectory);

        // The site is looked up again rather than reusing existingSite, because the import may
        // have created it or changed its id; the update uses the id the site has now.
        if (importedSite.isPresent())
        {
                m_userService.updateUserLuidsOnSiteUsingAuthUserIdToUserLuidMap(
                        authUserIdToUserLuidMap, importedSite.get().getId());
        }
        else
        {
            // A site missing after the base import leaves the captured map with no target, so the
            // whole call fails even though the base import returned a result.
            throw new TableauRuntimeException("Unable to preserve user luids because destination site doesn't exist after being imported",
                                 new ServerStatusInfo(new TableauErrorCode(1978827275),
                                                      TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        return result;
    }

    /**
     * Each call builds a fresh ImportJob over the same working directory, so the lookups before
     * and after the import resolve the same namespace.
     */
    private Optional<ISite> getSite(File workingDirectory) {

        ImportJob importJob = new ImportJob(workingDirectory);
        ISite targetSite = m_siteService.getSiteByUrlNamespace( importJob.getContext());
        return Optional.fromNullable(targetSite);
    }

    /**
     * Reads every site user with no filter, acting as the service process user, and keys each luid
     * by the user's system auth user ID; Guava's ImmutableMap builder throws on build if two users
     * share an auth user ID.
     */
    private Map<String, String> getAuthUserIdToUserLuidMap(Optional<ISite> site)
    {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        if (site.isPresent()) {
            List<IUser> userList = CheckedExceptionHandler.wrapUserVisibilityException(()
                    -> m_userService.getAllSiteUsers(serviceProcessUser, site.get().getId(), EnumSet.noneOf(UsersFilter.class)));
            for (IUser user : userList) {
                builder.put(user.getSystemUser().getAuthUserId(), user.getLuid());
            }
        }

        return builder.build();
    }
}

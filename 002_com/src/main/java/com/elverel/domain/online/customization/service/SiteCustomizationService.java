/*
 * Manages per-site logos by combining three things: a checker for the actor's rights over the
 * target site, an image processor bounded by configured maximum dimensions, and both the logo rows
 * in the DAO and the files in binary object storage. An upload validates the image, stores it
 * under a fresh random key, then swaps the database rows, removing older logos of that type and
 * their files; if that swap throws, the new file is deleted again. Deletions remove the rows first
 * and then delete the matching stored objects in one batch. Reads return a thin read-only wrapper
 * around the entity.
 */
package com.elverel.domain.online.customization.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.online.customization.SiteLogo;
import com.elverel.domain.online.customization.dao.ISiteLogoDao;
import com.elverel.domain.site.ISiteCustomizationService;
import com.elverel.domain.site.ISiteLogo;
import com.elverel.domain.site.LogoType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides access to site customizations such as logos
 *
 */
@ConditionalOnAppConfiguration(key = "saas.site_customization.enabled")
@Service
@Primary
public class SiteCustomizationService implements ISiteCustomizationService {

    private final Logger m_logger = LoggerFactory.getLogger(SiteCustomizationService.class);

    private IBinaryObjectStorageService m_storage;

    private final ISiteLogoDao m_siteLogoDao;

    /**
     * Built once in the constructor, so size limits changed in configuration take effect only when
     * the service is created again.
     */
    private final SiteLogoImageProcessor m_logoImageProcessor;

    @Autowired
    public SiteCustomizationService(ISiteLogoDao siteLogoDao,
                                    IBinaryObjectStorageService storage,
                                    IAppConfig app) {
        m_storage = storage;
        m_siteLogoDao = siteLogoDao;

        // Both limits default to 160 pixels when the properties are absent.
        int maxSiteLogoWidth = app.getProperty("site_customization.site_logo.max_width", Integer.class).orElse(160);
        int maxSiteLogoHeight = app.getProperty("site_customization.site_logo.max_height", Integer.class).orElse(160);
        m_logoImageProcessor = new SiteLogoImageProcessor(maxSiteLogoWidth, maxSiteLogoHeight);
    }

    @Override
    public boolean isSiteCustomizationEnabled() {
        return true;
    }

    @Override
    public ISiteLogo uploadLogo(IAuthenticatedUser actor, LogoType logoType, byte[] logoData) {
        // Targets the actor's own site, so a site admin passes the permission check for it.
        return uploadLogo(actor, actor.getSiteId(), logoType, logoData);
    }

    @Override
    public ISiteLogo uploadLogo(IAuthenticatedUser actor, int targetSiteId, LogoType logoType, byte[] logoData) {
        checkUserCanEditSiteSettings(actor, targetSiteId);

        SiteLogoImageProcessor.ValidSiteLogoImage validatedImage = m_logoImageProcessor.validateImage(logoData);

        // A random UUID gives each upload its own key, for example "logo-<uuid>.png" when the
        // format name is "png", so a new file never overwrites the logo still referenced in the
        // database.
        String storageId = "logo-" + UUID.randomUUID() + "." + validatedImage.getFormatName();

        // The URL may be null when storage cannot determine it, and it is persisted as returned.
        String logoUrl = m_storage.storeObject(
            validatedImage.getData(), storageId, validatedImage.getMimeType());
        m_logger.debug(String.format("Uploaded logo for siteId %s: %s", targetSiteId, logoUrl));

        try {
            return updateLogoTransaction(actor, targetSiteId, logoType, validatedImage, storageId, logoUrl);
        }
        catch(Exception failedTx) {
            m_logger.error("Failed to update db with new logo. Deleting new file stored as " + storageId, failedTx);
            cleanLogoFile(storageId);
            throw failedTx;
        }
    }

    // Replaces any existing logo of this type for the site with the newly stored one
    @Transactional(rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    private ISiteLogo updateLogoTransaction(IAuthenticatedUser actor, int targetSiteId, LogoType logoType, SiteLogoImageProcessor.ValidSiteLogoImage validatedImage, String storageId, String logoUrl) {
        // Deletes every existing logo of this type for the site, including its stored files,
        // before the new row is written, and repeats the permission check.
        deleteLogo(actor, targetSiteId, logoType);
        SiteLogo logo = new SiteLogo(targetSiteId, storageId, logoUrl, validatedImage.getWidth(),
            validatedImage.getHeight(), validatedImage.getMimeType(), logoType.toString());
        m_siteLogoDao.persist(logo);
        // Wraps the persisted entity so callers see only its dimensions, URL and MIME type.
        return new SiteLogoImpl(logo);
    }

    private void cleanLogoFile(String storageId) {
        // Failures are only logged, so a cleanup error cannot replace the database error that
        // uploadLogo rethrows.
        try {
            m_storage.deleteObject(storageId);
        } catch (Exception e) {
            m_logger.warn("Failed to delete stored logo file " + storageId, e);
        }
    }

    private void checkUserCanEditSiteSettings(IAuthenticatedUser actor, int siteId) {
        // System admins may edit any site, and site admins may edit only their own; for example a
        // site admin of site 5 targeting site 7 is refused, as is any user who is neither.
        if ( !(actor.isSystemAdmin() || (actor.isSiteAdmin() && actor.getSiteId() == siteId)) ) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Current user does not have permissions to edit the site's settings");
        }
    }

    @Override
    public ISiteLogo getLogo(IAuthenticatedUser actor, LogoType logoType) {
        // Performs no permission check and always reads the actor's own site; returns null when
        // that site has no logo of this type.
        SiteLogo logo = m_siteLogoDao.findBySiteIdAndType(actor.getSiteId(), logoType);

        return logo == null ? null : new SiteLogoImpl(logo);
    }

    @Transactional(rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void deleteLogo(IAuthenticatedUser actor, LogoType logoType) {

        checkUserCanEditSiteSettings(actor, actor.getSiteId());
        deleteLogo(actor, actor.getSiteId(), logoType);
    }

    @Transactional(rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void deleteLogo(IAuthenticatedUser actor, int targetSiteId, LogoType logoType) {

        checkUserCanEditSiteSettings(actor, targetSiteId);
        // All matching rows are removed, not just one, so duplicates of the same type are cleared
        // together.
        List<SiteLogo> logos = m_siteLogoDao.findAllBySiteIdAndType(targetSiteId, logoType);
        for (SiteLogo logo : logos) {
            m_siteLogoDao.remove(logo);
        }
        // Storage keys are collected from the rows just removed; when the site had no logo the
        // list is empty.
        m_storage.deleteObjects(logos.stream().map(SiteLogo::getStorageId).collect(Collectors.toList()));
    }

    @Transactional(rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void deleteAllLogos(IAuthenticatedUser actor, int targetSiteId) {

        checkUserCanEditSiteSettings(actor, targetSiteId);
        // Unlike deleteLogo, this finds logos of every type for the site.
        List<SiteLogo> logos = m_siteLogoDao.findAllBySiteId(targetSiteId);
        for (SiteLogo logo : logos) {
            m_siteLogoDao.remove(logo);
        }
        m_storage.deleteObjects(logos.stream().map(SiteLogo::getStorageId).collect(Collectors.toList()));
    }



    /**
     * Read-only view of a SiteLogo that hides the storage id and the entity itself from callers of
     * the site customization interface.
     */
    private static final class SiteLogoImpl implements ISiteLogo {

        private final SiteLogo m_logo;

        private SiteLogoImpl(SiteLogo logo) {
            m_logo = logo;
        }

        @Override
        public int getHeight() {
            return m_logo.getHeight();
        }

        @Override
        public int getWidth() {
            return m_logo.getWidth();
        }

        @Override
        public String getUrl() {
            return m_logo.getUrl();
        }

        @Override
        public String getMimeType() {
            return m_logo.getMimeType();
        }
    }
}

package com.elverel.domain.content.databases;

import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.IContactableAsset;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.GuestCannotBeContactException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

/**
 * Sets the contact for a database. Handles setting the contact for both ungrouped and grouped databases according to
 * the rules associated with the specific database type.
 */
public class ContactSetter<
        A extends IContactableAsset,
        C extends IContactableAuthChecker<A>> {

    private final IUserService m_userService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;
    private final C m_contactableAuthChecker;

    public ContactSetter(IUserService userService,
                         IDatabaseServiceFeatures databaseServiceFeatures,
                         C contactableAuthChecker) {
        m_userService = userService;
        m_databaseServiceFeatures = databaseServiceFeatures;
        m_contactableAuthChecker = contactableAuthChecker;
    }

    /**
     * Check authorizations for the setting of a contact.
     */
    private void checkAuthorizations(
            final IAuthenticatedUser authUser,
            final A contactableAsset) {
        m_contactableAuthChecker.authorizeOrFail(authUser, contactableAsset);
    }

    /**
     * Sets a contact in an in-memory contactableAsset object.
     */
    private void setContact(IContactableAsset asset, IUser newContact, ContactType contactType) {
        int contactId = newContact.getId();
        Integer oldContactId = asset.getContactId();

        // Setting the current contact again is a no-op and leaves the contact type unchanged. It
        // returns before the guest check, so an existing contact is left as is.
        if (oldContactId != null && oldContactId == contactId) {
            return;
        }

        // we will never make guest users database contacts
        if (newContact.isGuest()) {
            throw new GuestCannotBeContactException(DatabaseErrorCode.DATABASE_CHANGE_CONTACT_TO_GUEST, "New contact cannot be guest.");
        }

        // Id and type are always written together.
        asset.setContactId(newContact.getId());
        asset.setContactType(contactType);
    }

    public ContactSetter<A, C>.ContactChange setContact(IAuthenticatedUser user,
                                                        A contactableAsset,
                                                        String contactLuid,
                                                        ContactType contactType, boolean isGroupUngroupOperation) {

        // Feature checks run first on both paths, before the user lookup.
        m_databaseServiceFeatures.checkCatalogingEnabled(user);
        m_databaseServiceFeatures.checkExternalContentFeatureFlag();
        // A null result means the luid did not resolve. The two paths below treat that
        // differently.
        IUser contact = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForLuid(user, contactLuid, user.getSiteId()));

        // The group/ungroup path skips the per-asset auth checker and instead requires a site or
        // system admin.
        if (isGroupUngroupOperation) {
            return setContactGroupUngroup(user, contactableAsset, contact, contactType);
        } else {
            return setContact(user, contactableAsset, contact, contactType, contactLuid);
        }
    }

    /**
     * During a group or ungroup operation, the contact may point to a user who could not be found or a guest user.
     * In that case the contact is cleared instead of throwing an exception. Only site or system admins may
     * perform this operation.
     */
    private ContactSetter<A, C>.ContactChange setContactGroupUngroup(IAuthenticatedUser user,
                            A asset,
                            IUser newContact,
                            ContactType contactType) {
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not authorized to act on this asset contact change.");
        }

        ContactChange contactChange = this.new ContactChange();

        // The old id is captured before any change, so callers can compare old and new.
        contactChange.m_oldContactId = asset.getContactId();

        // An unresolved user clears the contact instead of failing, and m_newContactId stays null.
        if (newContact == null) {
            removeContact(asset);
            return contactChange;
        }

        // Set before the attempt, so it still holds the requested id when the set below fails and
        // the contact is cleared.
        contactChange.m_newContactId = newContact.getId();

        try {
            setContact(asset, newContact, contactType);
        } catch (DomainException e) {
            removeContact(asset);
        }

        return contactChange;
    }

    private ContactSetter<A, C>.ContactChange setContact(IAuthenticatedUser user,
                                                         A contactableAsset,
                                                         IUser newContact,
                                                         ContactType contactType,
                                                         String contactLuid) {
        // Authorization runs before the null check, so an unauthorized caller gets a permission
        // error even for an unknown luid.
        checkAuthorizations(user, contactableAsset);

        ContactChange contactChange = this.new ContactChange();
        contactChange.m_oldContactId = contactableAsset.getContactId();

        // Outside group/ungroup, an unresolved user is an error and the asset is left unchanged.
        if (newContact == null) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with luid " + contactLuid + " could not be found.");
        }

        contactChange.m_newContactId = newContact.getId();
        setContact(contactableAsset, newContact, contactType);

        return contactChange;
    }

    /**
     * Remove contact information from the database specified.
     *
     * @param contactableAsset The database to be cleared
     * @param user             The user initiating the request
     */
    public void removeContact(IAuthenticatedUser user, A contactableAsset) {
        m_databaseServiceFeatures.checkCatalogingEnabled(user);
        m_databaseServiceFeatures.checkExternalContentFeatureFlag();

        checkAuthorizations(user, contactableAsset);

        removeContact(contactableAsset);
    }

    /**
     * For removing contact from groups/ungroups, this does not need the authcheck with removeContact()
     */
    private void removeContact(final IContactableAsset contactableAsset) {
        contactableAsset.setContactId(null);
        contactableAsset.setContactType(null);
    }

    /**
     * Old and new contact ids of one set operation. Either may be null.
     */
    class ContactChange {
        private Integer m_oldContactId;
        private Integer m_newContactId;

        Integer getOldContactId() {
            return m_oldContactId;
        }

        Integer getNewContactId() {
            return m_newContactId;
        }
    }
}

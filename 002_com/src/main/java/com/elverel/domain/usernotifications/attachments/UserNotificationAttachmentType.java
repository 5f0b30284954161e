/*
 * Declares the attachment storage type as a Spring component keyed by the shared type constant,
 * and reports no items from either listing.
 */
package com.elverel.domain.usernotifications.attachments;

import com.elverel.sos.Type;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
class UserNotificationAttachmentType extends Type implements ISupportsListAll
{
    UserNotificationAttachmentType()
    {
        // Same key the service passes to the registry to get access.
        super(Constants.ATTACHMENT_SOS_TYPE);
    }

    @Override
    public List<String> list()
    {
        return new ArrayList<>();
    }

    @Override
    public Collection<SosItemIdentifier> listAll()
    {
        return new ArrayList<>();
    }
}

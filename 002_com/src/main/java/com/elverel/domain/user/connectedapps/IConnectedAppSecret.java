package com.elverel.domain.user.connectedapps;

import java.util.Date;

/**
 * A secret a connected app signs its requests with.
 */
public interface IConnectedAppSecret {

    String getId();

    String getValue();

    Date getCreatedAt();
}

/*
 * Read-only view of a comment: its id, text, owner and timestamps.
 */
package com.elverel.domain.content;

import java.util.Date;

public interface IComment {

    int getId();
    String getText();
    int getOwnerId();
    
    Date getCreatedAt();
    Date getUpdatedAt();
}

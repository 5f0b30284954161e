/*
 * Declares publishing of sample content into a project for a user, either by locale or from a
 * given workbook id. It also declares a boolean publishing-state flag with a setter and a getter.
 */
package com.elverel.domain.content;

import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.user.IAuthenticatedUser;

public interface ISamplesService {

    void setPublishingState(boolean publishingState);

    boolean getPublishingState();

    IProject publishSamples(IAuthenticatedUser currentUser, String locale) throws Exception;

    IProject publishSamples(IAuthenticatedUser currentUser,
                            Integer workbookId) throws Exception;

}

package com.elverel.domain.relationships;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.IOException;
import java.util.Collection;

/**
 * Service for sending impact analysis email notifications.
 */
public interface IImpactAnalysisNotificationService {

  /**
   * Sends impact analysis emails about the affected content to the given users.
   *
   * @param currentUser The user that is making the request
   * @param affectedContentType The type of the affected content
   * @param affectedDatasourceId The ID of the affected content
   * @param affectedContentName The name of the affected content
   * @param affectedContentUrl URL path of the affected content
   * @param toUserIds The user IDs of people to be emailed
   * @throws IOException If the emails could not be sent
   */
  void sendImpactAnalysisEmails(IAuthenticatedUser currentUser,
                                ContentType affectedContentType,
                                int affectedDatasourceId,
                                String affectedContentName,
                                String affectedContentUrl,
                                Collection<Integer> toUserIds)
      throws IOException;

}

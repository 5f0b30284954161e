/*
 * Describes what the "comments" notification bucket depends on. The site-level switch is the
 * site's commenting mentions setting. For the Slack channel the bucket is enabled only when the
 * "CommentsToSlack" feature is active. Every other case, including an absent channel, falls
 * through to the interface default of true.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteSettings;
import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.Optional;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommentsDependency implements INotificationBucketDependencyMeta
{
    private IFeatureActivationService m_featureActivationService;

    @Autowired
    public CommentsDependency(IFeatureActivationService featureActivationService)
    {
        m_featureActivationService = featureActivationService;
    }

    @Override
    public Function<ISiteSettings, Boolean> siteSetting()
    {
        return ISiteSettings::isCommentingMentionsEnabled;
    }

    @Override
    public String getNotificationBucket()
    {
        return "comments";
    }

    @Override
    public boolean isFeatureEnabled(Optional<Constants.Channel> channel, Optional<Integer> siteId, Optional<Integer> userId)
    {
        // An empty channel skips the Slack check and gets the default.
        if(channel.isPresent() && channel.get() == Constants.Channel.SLACK)
        {
            // The flag is queried without a site id, so the answer is the same for every site and
            // user.
            return m_featureActivationService.isFeatureActive("CommentsToSlack");
        }

        return INotificationBucketDependencyMeta.super.isFeatureEnabled(channel,siteId,userId);
    }
}

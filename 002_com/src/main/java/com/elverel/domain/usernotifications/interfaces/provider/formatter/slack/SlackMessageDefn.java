/*
 * Defines an optional blocks template, text template and attachment for a Slack message, from
 * which SlackMessage is generated; its check runs whenever SlackMessage builds, creates or copies
 * an instance.
 */
package com.elverel.domain.usernotifications.interfaces.provider.formatter.slack;

import com.google.common.base.Preconditions;
import com.elverel.domain.usernotifications.internals.ImmutablesStyle;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@ImmutablesStyle
abstract class SlackMessageDefn
{
    /**
     * Template for a blocks-based message.
     */
    public abstract Optional<String> getBlocksMessageTemplate();

    /**
     * Template for a text-based message.
     */
    public abstract Optional<String> getTextMessageTemplate();

    public abstract Optional<SlackAttachment> getSlackAttachment();

    @Value.Check
    protected void check()
    {
        // Because ^ binds tighter than ||, this reads attachment || (blocks ^ text): with an
        // attachment anything passes; without one, blocks-only or text-only passes, while both or
        // neither throws IllegalStateException.
        Preconditions.checkState( getSlackAttachment().isPresent()
                        || getBlocksMessageTemplate().isPresent() ^ getTextMessageTemplate().isPresent(),
                "Either attachment must be present, or if it is not, exactly one of textMessage and blocksMessage " +
                        "must be present." );
    }
}

/*
 * Defines the message value from which SlackMessageContent is generated. check runs on each
 * construction and on each copy.
 */
package com.elverel.domain.slack.models;

import com.google.common.base.Preconditions;
import com.elverel.domain.slack.internals.ImmutablesStyle;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@ImmutablesStyle
abstract class SlackMessageContentDefn {
    public abstract Optional<String> getBlocksMessage();
    public abstract Optional<String> getTextMessage();
    public abstract Optional<SlackAttachment> getAttachment();

    @Value.Check
    protected void check() {
        // This parses as attachment || (blocks ^ text). With no attachment and both texts present,
        // it throws IllegalStateException. With an attachment, any text combination passes.
        Preconditions.checkState(getAttachment().isPresent() || getBlocksMessage().isPresent() ^ getTextMessage().isPresent(),
                "Either attachment must be present, or if it is not, exactly one of textMessage and blocksMessage must be present.");
    }
}

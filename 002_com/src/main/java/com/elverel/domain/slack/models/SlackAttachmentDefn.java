/*
 * Abstract value definition from which SlackAttachment is generated. The file and name are
 * required, and the type is optional.
 */
package com.elverel.domain.slack.models;

import com.elverel.domain.slack.internals.ImmutablesStyle;

import java.io.File;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@ImmutablesStyle
abstract class SlackAttachmentDefn {
    abstract File getFile();
    abstract Optional<String> getType();
    abstract String getName();
}

package com.elverel.domain.usernotifications.interfaces.provider.formatter.email;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.elverel.domain.usernotifications.models.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Represents an attachment in an email, which will be either an associated
 * {@link Attachment}, or directly contain a {@link java.io.File} to be attached
 * directly in the email
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "EmailAttachmentDefn", generator = "Immutables")
@Immutable
public final class EmailAttachment extends EmailAttachmentDefn {
    private final String name;
    private final String mimeType;
    @Nullable
    private final File file;
    @Nullable
    private final Attachment attachment;
    private final boolean inline;

    private EmailAttachment(final String name, final String mimeType, final Optional<? extends File> file,
            final Optional<? extends Attachment> attachment, final boolean inline) {
        this.name = Objects.requireNonNull(name, "name");
        this.mimeType = Objects.requireNonNull(mimeType, "mimeType");
        this.file = file.orElse(null);
        this.attachment = attachment.orElse(null);
        this.inline = inline;
    }

    private EmailAttachment(final String name, final String mimeType, @Nullable final File file,
            @Nullable final Attachment attachment, final boolean inline) {
        this.name = Objects.requireNonNull(name, "name");
        this.mimeType = Objects.requireNonNull(mimeType, "mimeType");
        this.file = file;
        this.attachment = attachment;
        this.inline = inline;
    }

    private EmailAttachment(final EmailAttachment original, final String name, final String mimeType,
            @Nullable final File file, @Nullable final Attachment attachment, final boolean inline) {
        this.name = name;
        this.mimeType = mimeType;
        this.file = file;
        this.attachment = attachment;
        this.inline = inline;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public Optional<File> getFile() {
        return Optional.ofNullable(file);
    }

    @Override
    public Optional<Attachment> getAttachment() {
        return Optional.ofNullable(attachment);
    }

    @Override
    public boolean isInline() {
        return inline;
    }

    public final EmailAttachment withName(final String value) {
        final String newValue = Objects.requireNonNull(value, "name");
        if (name.equals(newValue)) {
            return this;
        }
        return new EmailAttachment(this, newValue, mimeType, file, attachment, inline);
    }

    public final EmailAttachment withMimeType(final String value) {
        final String newValue = Objects.requireNonNull(value, "mimeType");
        if (mimeType.equals(newValue)) {
            return this;
        }
        return new EmailAttachment(this, name, newValue, file, attachment, inline);
    }

    public final EmailAttachment withFile(@Nullable final File value) {
        final File newValue = value;
        if (file == newValue) {
            return this;
        }
        return new EmailAttachment(this, name, mimeType, newValue, attachment, inline);
    }

    public final EmailAttachment withFile(final Optional<? extends File> optional) {
        final File value = optional.orElse(null);
        if (file == value) {
            return this;
        }
        return new EmailAttachment(this, name, mimeType, value, attachment, inline);
    }

    public final EmailAttachment withAttachment(@Nullable final Attachment value) {
        final Attachment newValue = value;
        if (attachment == newValue) {
            return this;
        }
        return new EmailAttachment(this, name, mimeType, file, newValue, inline);
    }

    public final EmailAttachment withAttachment(final Optional<? extends Attachment> optional) {
        final Attachment value = optional.orElse(null);
        if (attachment == value) {
            return this;
        }
        return new EmailAttachment(this, name, mimeType, file, value, inline);
    }

    public final EmailAttachment withInline(final boolean value) {
        if (inline == value) {
            return this;
        }
        return new EmailAttachment(this, name, mimeType, file, attachment, value);
    }

    @Override
    public boolean equals(@Nullable final Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof EmailAttachment && equalTo((EmailAttachment) another);
    }

    private boolean equalTo(final EmailAttachment another) {
        return name.equals(another.name)
                && mimeType.equals(another.mimeType)
                && Objects.equals(file, another.file)
                && Objects.equals(attachment, another.attachment)
                && inline == another.inline;
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + name.hashCode();
        h += (h << 5) + mimeType.hashCode();
        h += (h << 5) + Objects.hashCode(file);
        h += (h << 5) + Objects.hashCode(attachment);
        h += (h << 5) + Boolean.hashCode(inline);
        return h;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("EmailAttachment{");
        builder.append("name=").append(name);
        builder.append(", ");
        builder.append("mimeType=").append(mimeType);
        if (file != null) {
            builder.append(", ");
            builder.append("file=").append(file);
        }
        if (attachment != null) {
            builder.append(", ");
            builder.append("attachment=").append(attachment);
        }
        builder.append(", ");
        builder.append("inline=").append(inline);
        return builder.append("}").toString();
    }

    public static EmailAttachment of(final String name, final String mimeType, final Optional<? extends File> file,
            final Optional<? extends Attachment> attachment, final boolean inline) {
        return new EmailAttachment(name, mimeType, file, attachment, inline);
    }

    public static EmailAttachment of(final String name, final String mimeType, @Nullable final File file,
            @Nullable final Attachment attachment, final boolean inline) {
        return new EmailAttachment(name, mimeType, file, attachment, inline);
    }

    static EmailAttachment copyOf(final EmailAttachmentDefn instance) {
        if (instance instanceof EmailAttachment) {
            return (EmailAttachment) instance;
        }
        return builder().from(instance).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Generated(from = "EmailAttachmentDefn", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_NAME = 1L;
        private static final long INIT_BIT_MIME_TYPE = 2L;
        private static final long INIT_BIT_INLINE = 4L;
        private long initBits = 7L;
        @Nullable
        private String name;
        @Nullable
        private String mimeType;
        @Nullable
        private File file;
        @Nullable
        private Attachment attachment;
        private boolean inline;

        private Builder() {}

        public final Builder from(final EmailAttachment instance) {
            return from((EmailAttachmentDefn) instance);
        }

        @CanIgnoreReturnValue
        final Builder from(final EmailAttachmentDefn instance) {
            Objects.requireNonNull(instance, "instance");
            withName(instance.getName());
            withMimeType(instance.getMimeType());
            final Optional<File> fileOptional = instance.getFile();
            if (fileOptional.isPresent()) {
                withFile(fileOptional);
            }
            final Optional<Attachment> attachmentOptional = instance.getAttachment();
            if (attachmentOptional.isPresent()) {
                withAttachment(attachmentOptional);
            }
            withInline(instance.isInline());
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder withName(final String name) {
            this.name = Objects.requireNonNull(name, "name");
            initBits &= ~INIT_BIT_NAME;
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder withMimeType(final String mimeType) {
            this.mimeType = Objects.requireNonNull(mimeType, "mimeType");
            initBits &= ~INIT_BIT_MIME_TYPE;
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder withFile(@Nullable final File file) {
            this.file = file;
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder withFile(final Optional<? extends File> file) {
            this.file = file.orElse(null);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder withAttachment(@Nullable final Attachment attachment) {
            this.attachment = attachment;
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder withAttachment(final Optional<? extends Attachment> attachment) {
            this.attachment = attachment.orElse(null);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder withInline(final boolean inline) {
            this.inline = inline;
            initBits &= ~INIT_BIT_INLINE;
            return this;
        }

        public EmailAttachment build() {
            if (initBits != 0L) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new EmailAttachment(null, name, mimeType, file, attachment, inline);
        }

        private String formatRequiredAttributesMessage() {
            final List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_NAME) != 0L) {
                attributes.add("name");
            }
            if ((initBits & INIT_BIT_MIME_TYPE) != 0L) {
                attributes.add("mimeType");
            }
            if ((initBits & INIT_BIT_INLINE) != 0L) {
                attributes.add("inline");
            }
            return "Cannot build EmailAttachment, some of required attributes are not set " + attributes;
        }
    }
}

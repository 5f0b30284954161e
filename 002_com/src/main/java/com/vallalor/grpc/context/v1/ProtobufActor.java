/*
 * Wraps an immutable generated Actor message so it can serve as an IActor. The getters read
 * straight from the message, toProto hands it back for sending, and parseFrom rebuilds it from
 * received bytes. Instances come from the Builder, fromProto, parseFrom, or from, which converts
 * another IActor field by field.
 */
package com.vallalor.grpc.context.v1;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.microservices.common.v1.Actor;

import java.util.Objects;

/**
 * An {@link IActor} backed by the {@link Actor} message, the form in which it travels with calls.
 */
public final class ProtobufActor implements IActor {

    private final Actor m_actor;

    private ProtobufActor(Actor actor) {
        // A null message is refused here, so every getter can read the message without a check.
        m_actor = Objects.requireNonNull(actor);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static ProtobufActor fromProto(Actor actor) {
        return new ProtobufActor(actor);
    }

    public static ProtobufActor parseFrom(byte[] serialized) throws InvalidProtocolBufferException {
        return new ProtobufActor(Actor.parseFrom(serialized));
    }

    /** The actor itself when it is a ProtobufActor, else a copy of it. */
    public static ProtobufActor from(IActor actor) {
        // Null yields null, and an existing ProtobufActor is returned itself, not copied.
        if (actor == null || actor instanceof ProtobufActor) {
            return (ProtobufActor) actor;
        }
        Builder builder = newBuilder().setUserId(actor.getUserId()).setSiteId(actor.getSiteId());
        // Only non-null strings are set, because generated protobuf setters throw
        // NullPointerException on null; an absent value stays unset and reads back as an empty
        // string.
        if (actor.getUserLuid() != null) {
            builder.setUserLuid(actor.getUserLuid());
        }
        if (actor.getSiteLuid() != null) {
            builder.setSiteLuid(actor.getSiteLuid());
        }
        if (actor.getSessionId() != null) {
            builder.setSessionId(actor.getSessionId());
        }
        return builder.build();
    }

    public Actor toProto() {
        return m_actor;
    }

    @Override
    public int getUserId() {
        return m_actor.getUserId();
    }

    @Override
    public String getUserLuid() {
        return m_actor.getUserLuid();
    }

    @Override
    public int getSiteId() {
        return m_actor.getSiteId();
    }

    @Override
    public String getSiteLuid() {
        return m_actor.getSiteLuid();
    }

    @Override
    public String getSessionId() {
        return m_actor.getSessionId();
    }

    public String getUsername() {
        return m_actor.getUsername();
    }

    @Override
    public boolean equals(Object other) {
        // Two actors are equal when their wrapped messages are equal field by field, so two parses
        // of the same bytes are equal; hashCode follows the message to match.
        return other instanceof ProtobufActor && m_actor.equals(((ProtobufActor) other).m_actor);
    }

    @Override
    public int hashCode() {
        return m_actor.hashCode();
    }

    @Override
    public String toString() {
        return "Actor{userId=" + getUserId() + ", userLuid=" + getUserLuid() + ", siteId=" + getSiteId()
            + ", siteLuid=" + getSiteLuid() + "}";
    }

    public static final class Builder {
        /**
         * Each build wraps a new message built from this builder, so one Builder can make several
         * actors, and later setters do not change those already built.
         */
        private final Actor.Builder m_builder = Actor.newBuilder();

        /**
         * Private, so builders come only from newBuilder.
         */
        private Builder() {
        }

        public Builder setUserId(int userId) {
            m_builder.setUserId(userId);
            return this;
        }

        public Builder setUserLuid(String userLuid) {
            m_builder.setUserLuid(userLuid);
            return this;
        }

        public Builder setSiteId(int siteId) {
            m_builder.setSiteId(siteId);
            return this;
        }

        public Builder setSiteLuid(String siteLuid) {
            m_builder.setSiteLuid(siteLuid);
            return this;
        }

        public Builder setUsername(String username) {
            m_builder.setUsername(username);
            return this;
        }

        public Builder setSessionId(String sessionId) {
            m_builder.setSessionId(sessionId);
            return this;
        }

        public ProtobufActor build() {
            return new ProtobufActor(m_builder.build());
        }
    }
}

/*
 * Represents one stored credential's metadata: an identifier, its target, creation and update
 * times and an owner, with no secret values. Instances come from plain values, from a site
 * keychain entity owned by a site, or from a credentials-service protobuf message, and all three
 * routes end in the five-argument constructor. The target getters delegate to the held
 * ICredentialTarget. equals and hashCode cover all five fields, which is what list comparison
 * during shadowing relies on.
 */
package com.elverel.domain.credentials;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.vallalor.credentials.v1.CredentialsServiceProtobuf;
import com.elverel.domain.credentials.entity.SiteKeychainEntity;
import com.elverel.domain.credentials.grpc.CredentialsServiceProtoConverter;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

public class CredentialSummary implements ICredentialSummary {
    /**
     * From a keychain entity this is the string form of the entity's UUID; from a protobuf message
     * it is the message's name field.
     */
    private String m_luid;
    private ICredentialTarget m_credentialTarget;
    private Date m_createdAt;
    private Date m_updatedAt;
    private IPrincipal m_owner;
    
    /**
     * Stores the given references as they are, with no checks, so nulls are kept and only surface
     * later, for example in the delegating target getters.
     */
    public CredentialSummary(String luid, CredentialTarget target, Date createdAt, Date updatedAt, Principal owner) {
        m_luid = luid;
        m_credentialTarget = target;
        m_createdAt = createdAt;
        m_updatedAt = updatedAt;
        m_owner = owner;
    }

    /**
     * Builds the target from only the entity's auth, class and endpoint, so the port stays 0 and
     * username, database, role and extra info stay null. The owner is always a SITE principal
     * carrying siteLuid. A null entity luid throws NullPointerException at toString().
     */
    public CredentialSummary(final SiteKeychainEntity entry, String siteLuid) {
        this(
            entry.getLuid().toString(),
            new CredentialTarget.CredentialTargetBuilder()
                .setTargetAuth(entry.getTargetAuth())
                .setTargetClass(entry.getTargetClass())
                .setTargetEndpoint(entry.getTargetEndpoint())
                .build(),
            entry.getCreatedAt(),
            entry.getUpdatedAt(),
            new Principal(siteLuid, IPrincipal.PrincipalType.SITE));
    }
    
    /**
     * Checks the entity and its luid up front with Preconditions, which throws
     * NullPointerException before construction starts; siteLuid itself is not checked.
     */
    static CredentialSummary newInstance(SiteKeychainEntity entry, String siteLuid) {
        Preconditions.checkNotNull(entry);
        Preconditions.checkNotNull(entry.getLuid());
        return new CredentialSummary(entry, siteLuid);
    }
    
    /**
     * Maps the message through the shared converter: both timestamps become Dates, and the owner's
     * name and protobuf principal type become a Principal.
     */
    public CredentialSummary(CredentialsServiceProtobuf.CredentialSummary protoSummary) {
        this(
            protoSummary.getName(),
            CredentialsServiceProtoConverter.protobufCredentialTargetToCredentialTarget(protoSummary.getCredentialTarget()),
            CredentialsServiceProtoConverter.convertProtoTimestampToDate(protoSummary.getCreatedAt()),
            CredentialsServiceProtoConverter.convertProtoTimestampToDate(protoSummary.getUpdatedAt()),
            new Principal(
                protoSummary.getOwner().getName(),
                CredentialsServiceProtoConverter.protobufPrincipalTypeToPrincipalType(protoSummary.getOwner().getPrincipalType())
            )
        );
    }

    public String getLuid() {
        return m_luid;
    }

    public void setLuid(String luid) {
        this.m_luid = luid;
    }

    public ICredentialTarget getTarget() {
        return m_credentialTarget;
    }

    public void setTarget(ICredentialTarget target) {
        this.m_credentialTarget = target;
    }

    /**
     * These target getters all delegate to the held target and throw NullPointerException if it
     * was set to null.
     */
    public String getTargetAuth() {
        return m_credentialTarget.getTargetAuth();
    }

    public String getTargetEndpoint() {
        return m_credentialTarget.getTargetEndpoint();
    }

    public String getTargetClass() {
        return m_credentialTarget.getTargetClass();
    }

    public String getTargetDb() {
        return m_credentialTarget.getTargetDb();
    }

    public String getTargetUsername() {
        return m_credentialTarget.getTargetUsername();
    }

    public String getTargetUserRole() {
        return m_credentialTarget.getTargetUserRole();
    }

    public Map<String, String> getTargetExtraInfo() {
        return m_credentialTarget.getTargetExtraInfo();
    }

    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.m_createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return m_updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.m_updatedAt = updatedAt;
    }

    public IPrincipal getOwner() {
        return m_owner;
    }

    /**
     * Delegates to the owner, so an owner set to null makes this throw NullPointerException.
     */
    public IPrincipal.PrincipalType getPrincipalType() {
        return getOwner().getPrincipalType();
    }

    public void setOwner(IPrincipal owner) {
        this.m_owner = owner;
    }

    @Override
    public String toString() {
        // getDateTimeInstance uses the default locale's date-time style, so the printed dates vary
        // with the JVM locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        return "CredentialModel{" +
            "m_luid='" + m_luid + '\'' +
            ", m_credentialTarget=" + m_credentialTarget +
            ", m_createdAt=" + dateFormat.format(m_createdAt) +
            ", m_updatedAt=" + dateFormat.format(m_updatedAt) +
            ", m_owner=" + m_owner +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison lets only exact CredentialSummary instances be equal, never a
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;
        CredentialSummary that = (CredentialSummary) o;
        // Each field is compared null-safely with its own equals, so target and owner equality
        // depend on how their classes define equals.
        return Objects.equal(m_luid, that.m_luid) &&
                Objects.equal(m_credentialTarget, that.m_credentialTarget) &&
                Objects.equal(m_createdAt, that.m_createdAt) &&
                Objects.equal(m_updatedAt, that.m_updatedAt) &&
                Objects.equal(m_owner, that.m_owner);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal summaries get equal hash
        // codes.
        return Objects.hashCode(m_luid, m_credentialTarget, m_createdAt, m_updatedAt, m_owner);
    }
}

/*
 * Tracks system-maintained extract state for a revision: extract id, result version, pending
 * command id, refresh time, an immutable flag, extract version and size. clearExtractProperties
 * resets all of it at once. handleExtractChangedFrom is called on the new state with the previous
 * one and enforces the immutable rule. The nested PGJsonbType returns this class from
 * returnedClass as a BasePGJsonbType subclass.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elverel.domain.content.publishedconnections.entity.ExtractVersion;

import java.time.Instant;
import java.util.Objects;

public class RevisionSystemProperties extends JsonDocument {
	private String m_extractId;
	private Integer m_extractResultVersion;
	private String m_extractPendingCommandId;
	private Instant m_extractRefreshedAt;
	/**
	 * Primitive, so it defaults to false and is always written to JSON, while the null reference
	 * fields beside it are omitted.
	 */
	private boolean m_extractImmutable;
	private ExtractVersion m_extractVersion;
	private Long m_extractSize;

	public RevisionSystemProperties() { }

	public String getExtractId() {
		return m_extractId;
	}

	public void setExtractId(String extractId) {
		m_extractId = extractId;
	}

	public Integer getExtractResultVersion() {
		return m_extractResultVersion;
	}

	public void setExtractResultVersion(Integer extractResultVersion) {
		m_extractResultVersion = extractResultVersion;
	}

	public String getExtractPendingCommandId() {
		return m_extractPendingCommandId;
	}

	public void setExtractPendingCommandId(String extractPendingCommandId) {
		m_extractPendingCommandId = extractPendingCommandId;
	}

	public Instant getExtractRefreshedAt() {
		return m_extractRefreshedAt;
	}

	public void setExtractRefreshedAt(Instant extractRefreshedAt) {
		m_extractRefreshedAt = extractRefreshedAt;
	}

	public boolean isExtractImmutable() {
		return m_extractImmutable;
	}

	public void setExtractImmutable(boolean extractImmutable) {
		this.m_extractImmutable = extractImmutable;
	}

	public ExtractVersion getExtractVersion() {
		return m_extractVersion;
	}

	public void setExtractVersion(ExtractVersion extractVersion) {
		m_extractVersion = extractVersion;
	}

	public Long getExtractSize() {
		return m_extractSize;
	}

	public void setExtractSize(Long extractSize) {
		m_extractSize = extractSize;
	}

	@JsonIgnore
	public void clearExtractProperties() {
		m_extractId = null;
		m_extractResultVersion = null;
		m_extractPendingCommandId = null;
		m_extractRefreshedAt = null;
		m_extractImmutable = false;
		m_extractVersion = ExtractVersion.UNSPECIFIED_EXTRACT_VERSION;
		m_extractSize = null;
	}

	@Override
	public String toString() {
		return "RevisionSystemProperties{" +
				"extractId='" + m_extractId + '\'' +
				", extractResultVersion=" + m_extractResultVersion +
				", extractPendingCommandId='" + m_extractPendingCommandId + '\'' +
				", extractRefreshedAt='" + m_extractRefreshedAt + '\'' +
				", extractImmutable='" + m_extractImmutable + '\'' +
				", extractVersion='" + m_extractVersion + '\'' +
				", extractSize='" + m_extractSize + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RevisionSystemProperties that = (RevisionSystemProperties) o;
		// Every field takes part. Two cleared instances are equal; a cleared and a new instance
		// are not, because their extract versions differ.
		return m_extractImmutable == that.m_extractImmutable &&
				Objects.equals(m_extractId, that.m_extractId) &&
				Objects.equals(m_extractResultVersion, that.m_extractResultVersion) &&
				Objects.equals(m_extractPendingCommandId, that.m_extractPendingCommandId) &&
				Objects.equals(m_extractRefreshedAt, that.m_extractRefreshedAt) &&
				Objects.equals(m_extractVersion, that.m_extractVersion) &&
				Objects.equals(m_extractSize, that.m_extractSize);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_extractId, m_extractResultVersion, m_extractPendingCommandId, m_extractRefreshedAt, m_extractImmutable, m_extractVersion, m_extractSize);
	}

	@Override
	public RevisionSystemProperties deepCopy() {
		return (RevisionSystemProperties) super.deepCopy();
	}

	/**
	 * Acts only when this new state is immutable and a previous state is given; otherwise it does
	 * nothing. If the extract id is unchanged but the result version differs, it throws
	 * IllegalStateException. If the id changed, it drops the immutable flag on this instance.
	 * Example: before (id A, version 3) and after (immutable, id A, version 4) throws; after
	 * (immutable, id B) returns with m_extractImmutable false.
	 */
	public void handleExtractChangedFrom(RevisionSystemProperties before) {

		if (this.m_extractImmutable) {
			if (before != null) {
				// Objects.equals treats two null extract ids as the same extract, so the version
				// check still applies in that case.
				if (Objects.equals(before.m_extractId, m_extractId)) {
					// Versions are compared with Objects.equals, so going from null to 3 counts as
					// a change and throws.
					if (!Objects.equals(before.m_extractResultVersion, this.m_extractResultVersion)) {
						throw new IllegalStateException(String.format("System should not be attempting to update  " +
								"the extract result of an extract marked as immutable! " +
								"Before:%s After:%s", before, this));
					}
				} else {
					// A different extract is in use, so it is no longer treated as immutable.
					this.m_extractImmutable = false;
				}
			}
		}
	}

	/**
	 * Supplies this class from returnedClass as a BasePGJsonbType subclass.
	 */
	public static class PGJsonbType extends BasePGJsonbType {
		@Override
		public Class<RevisionSystemProperties> returnedClass() {
			return RevisionSystemProperties.class;
		}
	}
}

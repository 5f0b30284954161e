/*
 * Holds the user-editable properties of a revision: its name, a string map of connection
 * attributes, an optional extract flag and a policy identifier. The name is length-checked when
 * set, and the flag is read as a plain boolean. The nested PGJsonbType returns this class from
 * returnedClass as a BasePGJsonbType subclass.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.vallalor.utils.preconditions.StringPreconditions;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class RevisionRevisableProperties extends JsonDocument {
	private String m_name;
	private Map<String, String> m_connectionAttributes;
	/**
	 * Boxed so that null means never set. JsonDocument's NON_NULL rule then leaves the field out
	 * of JSON until setExtractEnabled is called.
	 */
	private Boolean m_extractEnabled;
	private UUID m_policyLuid;

	public RevisionRevisableProperties() { }

	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		// The check runs before the assignment, so m_name is written only after
		// requireLengthInRange returns for a length bound of 1 to 255. Jackson fills this property
		// through this setter, so names read from JSON pass the same check.
		StringPreconditions.requireLengthInRange(name, 1, 255, "virtual connection name");
		m_name = name;
	}

	public Map<String, String> getConnectionAttributes() {
		return m_connectionAttributes;
	}

	public void setConnectionAttributes(Map<String, String> keyValues) {
		// Stores the caller's map reference as given. Later changes the caller makes to that map
		// show through this object until deepCopy separates them.
		m_connectionAttributes = keyValues;
	}

	public boolean getExtractEnabled() {
		// A null flag reads as false: unset returns false, and setExtractEnabled(true) makes this
		// return true.
		return m_extractEnabled != null && m_extractEnabled;
	}
	public void setExtractEnabled(boolean extractEnabled) {
		m_extractEnabled = extractEnabled;
	}

	public UUID getPolicyLuid() {
		return m_policyLuid;
	}
	public void setPolicyLuid(UUID policyLuid) {
		m_policyLuid = policyLuid;
	}

	@Override
	public String toString() {
		// Unlike the column documents, this output does not append super.toString().
		return "RevisionRevisableProperties{" +
				"name='" + m_name + '\'' +
				", connectionAttributes=" + m_connectionAttributes +
				", extractEnabled=" + m_extractEnabled +
				", policyLuid='" + m_policyLuid + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RevisionRevisableProperties that = (RevisionRevisableProperties) o;
		// Compares the raw boxed flag. An instance whose flag is unset and one with
		// setExtractEnabled(false) are unequal, even though getExtractEnabled returns false for
		// both.
		return Objects.equals(m_name, that.m_name) &&
				Objects.equals(m_connectionAttributes, that.m_connectionAttributes) &&
				Objects.equals(m_extractEnabled, that.m_extractEnabled) &&
				Objects.equals(m_policyLuid, that.m_policyLuid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_name, m_connectionAttributes, m_extractEnabled, m_policyLuid);
	}

	@Override
	public RevisionRevisableProperties deepCopy() {
		return (RevisionRevisableProperties) super.deepCopy();
	}

	public static class PGJsonbType extends BasePGJsonbType {
		@Override
		public Class<RevisionRevisableProperties> returnedClass() {
			return RevisionRevisableProperties.class;
		}
	}
}

/*
 * Wraps a stored extract operation record behind IExtractOperation, and most getters read straight
 * from the entity. The entity holds the operation data as a JSON string. getOperationData parses
 * that string into an OperationData object with Jackson and keeps both the object and the string
 * it came from, so it parses again only when the stored string changes. The static helpers convert
 * in each direction and rethrow Jackson failures as a TableauRuntimeException with a status info.
 */
package com.elverel.domain.extracts;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.extracts.entity.ExtractOperationEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;
import java.util.UUID;

public class ExtractOperation implements IExtractOperation {
	private final ExtractOperationEntity m_entity;
	/**
	 * Last parsed result and the exact JSON it came from, so a change in the string can be
	 * detected; both are read and written only inside synchronized getOperationData.
	 */
	private OperationData m_cachedOperationData;
	private String m_cachedOperationDataJson;

	public ExtractOperation(ExtractOperationEntity entity) {
		m_entity = entity;
	}

	@Override
	public int getId() {
		return m_entity.getId();
	}

	@Override
	public Integer getJobId() {
		return m_entity.getJobId();
	}

	@Override
	public Integer getWorkbookId() {
		return m_entity.getWorkbookId();
	}

	@Override
	public int getSiteId() {
		return m_entity.getSiteId();
	}

	@Override
	public String getSessionId() {
		return m_entity.getSessionId();
	}

	@Override
	public synchronized OperationData getOperationData() {
		// only re-deserialize as json if the json changed
		String serializedJson = m_entity.getOperationData();
		// Parses again when the string differs from the cached one, including a change to or from
		// null; for example, if the entity's JSON goes from a value to null, both cache fields
		// become null and no stale object is returned.
		if ((serializedJson != null && !serializedJson.equals(m_cachedOperationDataJson))
				|| (serializedJson == null && m_cachedOperationDataJson != null)) {
			m_cachedOperationDataJson = serializedJson;
			m_cachedOperationData = serializedJson != null
					? deserializeOperationData(serializedJson)
					: null;
		}
		return m_cachedOperationData;
	}

	@Override
	public String getDocumentDataId() {
		return m_entity.getDocumentDataId();
	}

	@Override
	public int getOwnerId() {
		return m_entity.getOwnerId();
	}

	@Override
	public EncryptedAttribute getEmbeddedAndAssetKey() {
		return m_entity.getEmbeddedAndAssetKey();
	}

	@Override
	public Status getStatus() {
		// The entity stores the status as a number, which Status.valueOf maps to the enum;
		// intValue is called on it directly, so the status is assumed non-null.
		return Status.valueOf(m_entity.getStatus().intValue());
	}

	@Override
	public String getErrorMessage() {
		return m_entity.getErrorMessage();
	}

	@Override
	public Date getCreatedAt() {
		return m_entity.getCreatedAt();
	}

	@Override
	public Date getUpdatedAt() {
		return m_entity.getUpdatedAt();
	}

	@Override
	public UUID getLuid() {
		return m_entity.getLuid();
	}

	@VisibleForTesting
	public static String serializeOperationData(OperationData operationData) {
		// A new mapper is built on each call, and the checked JsonProcessingException is turned
		// into an unchecked TableauRuntimeException.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			return objectMapper.writeValueAsString(operationData);
		} catch (JsonProcessingException ex) {
			throw new TableauRuntimeException(
					new ServerStatusInfo(new TableauErrorCode(859176475), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex
			);
		}
	}

	@VisibleForTesting
	public static OperationData deserializeOperationData(String data) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Inverse of serializeOperationData; getOperationData calls this only for non-null
			// JSON.
			return mapper.readValue(data, OperationData.class);
		} catch (JsonProcessingException ex) {
			throw new TableauRuntimeException(
					new ServerStatusInfo(new TableauErrorCode(-700266369), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex
			);
		}
	}
}

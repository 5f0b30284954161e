package com.elverel.domain.extracts.storage.tde;

import static com.elverel.utils.logging.StructuredLogMessage.event;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.extracts.storage.IExtractDatabase;
import com.elverel.domain.extracts.storage.tde.entity.TdeFileEntity;
import com.elverel.domain.extracts.storage.tde.jpa.TdeFileDaoJpa;
import com.elverel.resource.usage.IResourceUsageService;
import com.elverel.resource.usage.ResourceType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IRegistry;
import com.elverel.utils.logging.StructuredLogMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@VisibleForTesting
public class TdeFileService {
	private final Logger m_logger = LoggerFactory.getLogger(TdeFileService.class);
	private final TdeFileDaoJpa m_tdeFileDao;
	private final IRegistry m_registry;
	private final IResourceUsageService m_resourceUsageService;

	TdeFileService(final TdeFileDaoJpa tdeFileDao, final IRegistry registry, final IResourceUsageService resourceUsageService) {
		m_tdeFileDao = tdeFileDao;
		m_registry = registry;
		m_resourceUsageService = resourceUsageService;
	}

	/**
	 * Create a new tde file record
	 * @param siteId site for new tde
	 * @param name the name of the new tde
	 * @param size the size of the new tde
	 * @return new tde file record
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public ITdeFile createEntry(final int siteId, final String name, final long size) {
		// The returned wrapper holds the same entity instance that was just persisted.
		final TdeFileEntity tdeFileEntity = new TdeFileEntity(siteId, name, size);
		m_tdeFileDao.persist(tdeFileEntity);
		return new TdeFile(tdeFileEntity);
	}

	/**
	 * Shared by the nullable finders so that a missing entity yields null instead of a wrapper.
	 */
	@Nullable
	private TdeFile wrapEntityMaybeNull(@Nullable final TdeFileEntity tdeFileEntity) {
		return (tdeFileEntity == null) ? null : new TdeFile(tdeFileEntity);
	}

	/**
	 * Get tde file record by id or null if it doesn't exist
	 * @param id tde id
	 * @return tde file record
	 */
	@Nullable
	public TdeFile findById(final int id) {
		// A null result from the DAO becomes a null return.
		return wrapEntityMaybeNull(m_tdeFileDao.findById(id));
	}

	/**
	 * Get tde file record by name or null if it doesn't exist
	 * @param name tde name
	 * @return tde file record
	 */
	@Nullable
	public TdeFile findByName(final String name) {
		return wrapEntityMaybeNull(m_tdeFileDao.findByName(name));
	}

	/**
	 * Get tde file record by id or throw if it does not exist
	 * @param id tde id
	 * @param name tde name, only used for logging
	 * @return tde file record
	 */
	@Nonnull
	public TdeFile getById(final int id, final String name) {
		// Unlike findById, a missing record is logged and thrown rather than returned as null.
		final TdeFileEntity tdeFileEntity = m_tdeFileDao.findById(id);
		if (tdeFileEntity != null) {
			return new TdeFile(tdeFileEntity);
		}

		// throw exception
		m_logger.error(event("extract-bug-missing-referenced-extract", "type", "tde", "id", id, "name", name));
		throw new TableauRuntimeException(String.format("could not find %s item ids=%s", "tde", id),
				new ServerStatusInfo(new TableauErrorCode(687484522), TableauErrorSource.System,
						TableauStatusCode.INTERNAL));
	}

	public List<TdeFile> getByIds(Map<Integer, String> ids) {
		List<TdeFile> results = m_tdeFileDao
			.findByIds(ids.keySet())
			.stream()
			.map(TdeFile::new)
			.collect(Collectors.toList());

		// A full match in count means every requested id was found. An empty map gives an empty
		// list and returns here.
		if (results.size() == ids.size()) {
			return results;
		} else {
			// Copy the keys first, because removeAll on the keySet view itself would remove
			// entries from the caller's map and lose the names needed for logging below.
			Set<Integer> parametersExtractIds = new HashSet<>(ids.keySet());
			parametersExtractIds.removeAll(results.stream().map(IExtractDatabase::getId).collect(Collectors.toList()));
			// Each id that was not found gets its own error log carrying the name from the
			// caller's map. The map's names are used only for this logging.
			parametersExtractIds.stream().forEach(id -> {
				final String name = ids.get(id);
				m_logger.error(event("extract-bug-missing-referenced-extract", "type", "tde", "id", id, "name", name));
			});

			// The message lists only the missing ids, not the whole requested set.
			throw new TableauRuntimeException(String.format("could not find %s item ids=%s", "tde", parametersExtractIds),
					new ServerStatusInfo(new TableauErrorCode(-1508633340), TableauErrorSource.System,
							TableauStatusCode.INTERNAL));
		}
	}

	/**
	 * Get tde file record by name or throw if it doesn't exist
	 * @param name tde name
	 * @return tde file record
	 */
	@Nonnull
	public TdeFile getByName(final String name) {
		final TdeFileEntity tdeFileEntity = m_tdeFileDao.findByName(name);
		if (tdeFileEntity != null) {
			return new TdeFile(tdeFileEntity);
		}

		// throw exception
		m_logger.error(event("extract-bug-missing-extract", "type", "tde", "name", name));
		throw new TableauRuntimeException(String.format("could not find %s item name=%s", "tde", name),
				new ServerStatusInfo(new TableauErrorCode(-308057037), TableauErrorSource.System,
						TableauStatusCode.INTERNAL));
	}

	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	private void deleteByIdTransactional(int id) {
		m_tdeFileDao.deleteById(id);
	}

	/**
	 * Delete the tde file record and storage if it's not used
	 * by any other file
	 * @param tdeFile tde file record to delete
	 */
	public void deleteIfUnused(final ITdeFile tdeFile) {
		// delete tde file if it's not in use
		if (m_resourceUsageService.hasEntries(ResourceType.TDE, tdeFile.getId())) {
			m_logger.info("extract file {} is used, not deleting", tdeFile);
		} else {
			// delete tde database record
			// log structured message
			final String event = StructuredLogMessage.event("TdeFileService.deleteIfUnused", "type", "tde", "id", tdeFile.getId(), "name", tdeFile.getName());
			m_logger.info(event);
			// The database record is removed before the stored file, and the stored file is looked
			// up by the same name as the record.
			deleteByIdTransactional(tdeFile.getId());

			// delete file
			m_registry.getAccess("tde").delete(tdeFile.getName());
		}
	}

}

/*
 * Chooses and builds the Hyper engine wrapper for one request. The factory holds the injected
 * collaborators and keeps no per-call state. Each call to create asks the storage configuration
 * service whether the site has new storage enabled. If it does not, the call returns a
 * HyperEngineWrapper; if it does, it returns a HyperCommandHandler. The session id, key chain and
 * cleanup helper pass straight through to the new object, so every call yields a fresh wrapper.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifactService;
import com.elverel.domain.extracts.storage.ExtractStorageService;
import com.elverel.domain.extracts.storage.HyperFileStoreUtil;
import com.elverel.domain.extracts.storage.IExtractStorageConfigurationService;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.sos.IRegistry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

// A factory for creating the appropriate IHyperEngineWrapper for a site's extract storage configuration
@Component
class HyperEngineWrapperFactory {
	/**
	 * These collaborators are injected once and shared by every wrapper built here; the storage
	 * service and action util are handed only to the new-storage handler.
	 */
	private final IExtractsCommands m_extractsCommands;
	private final IRegistry m_registry;
	private final IExtractService m_extractService;
	private final IDataUpdateJobArtifactService m_dataUpdateJobArtifactService;
	private final HyperFileStoreUtil m_hyperFileStoreUtil;
	private final IExtractStorageConfigurationService m_extractStorageConfigurationService;
	private final ExtractStorageService m_extractStorageService;
	private final ExtractActionUtil m_extractActionUtil;

	@Autowired
	HyperEngineWrapperFactory(IExtractsCommands extractsCommands, IRegistry registry, IExtractService extractService,
			IDataUpdateJobArtifactService dataUpdateJobArtifactService, HyperFileStoreUtil hyperFileStoreUtil,
			IExtractStorageConfigurationService extractStorageConfigurationService,
			ExtractStorageService extractStorageService, ExtractActionUtil extractActionUtil) {
		m_extractsCommands = extractsCommands;
		m_registry = registry;
		m_extractService = extractService;
		m_dataUpdateJobArtifactService = dataUpdateJobArtifactService;
		m_hyperFileStoreUtil = hyperFileStoreUtil;
		m_extractStorageConfigurationService = extractStorageConfigurationService;
		m_extractStorageService = extractStorageService;
		m_extractActionUtil = extractActionUtil;
	}

	/**
	 * A new instance is returned on each call; siteId is used only to choose the implementation
	 * and is not passed into either wrapper.
	 */
	IHyperEngineWrapper create(int siteId, IVqlSessionId vqlSessionId,
							   String xmlKeyChain, ICleanupOnFailureHelper cleanupOnFailureHelper) {
		// Sites without new storage get the older wrapper, which takes five of the collaborators
		// and none of the storage-specific ones.
		if (!m_extractStorageConfigurationService.isNewStorageEnabled(siteId)) {
			return new HyperEngineWrapper(vqlSessionId, xmlKeyChain, cleanupOnFailureHelper, m_extractsCommands, m_registry,
				m_extractService, m_dataUpdateJobArtifactService, m_hyperFileStoreUtil);
		}

		// The new-storage handler receives all eight collaborators, including the configuration
		// service that made this choice.
		return new HyperCommandHandler(vqlSessionId, xmlKeyChain, cleanupOnFailureHelper, m_extractsCommands,
				m_extractStorageService, m_extractActionUtil, m_dataUpdateJobArtifactService, m_hyperFileStoreUtil,
			m_extractStorageConfigurationService, m_registry, m_extractService);
	}
}

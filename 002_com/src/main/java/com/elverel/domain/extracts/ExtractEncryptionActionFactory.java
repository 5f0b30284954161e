/*
 * A Spring component that builds ExtractEncryptionAction objects. The container injects twelve
 * collaborators once, through the constructor. Each create call then passes the same instances
 * into a new action, along with that call's resource, action type, language and operation-info
 * consumer, so every action from one factory shares those collaborators.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.extracts.encryption.HyperEncryptionUtil;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.MaterializedViewJobHelper;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.sos.IRegistry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@VisibleForTesting
public class ExtractEncryptionActionFactory {
  /**
   * This package-private constructor is used by Spring for constructor injection. It stores each
   * argument in its final field with no null checks or other validation.
   */
  @Autowired
  ExtractEncryptionActionFactory(IExtractsCommands extractsCommands,
      HyperEncryptionUtil hyperEncryptionUtil,
      HyperEngineWrapperFactory hyperEngineWrapperFactory,
      ExtractSessionActionFactory extractSessionActionFactory,
      MaterializedViewJobHelper materializedViewJobHelper,
      ILocalizedStrings localizedStrings,
      IAuditService auditService,
      ExtractActionUtil extractActionUtil,
      IExtractService extractService,
      IAppConfig appConfig,
      IRegistry registry,
      IGlobalSettingService globalSettingService) {
    m_extractsCommands = extractsCommands;
    m_hyperEncryptionUtil = hyperEncryptionUtil;
    m_hyperEngineWrapperFactory = hyperEngineWrapperFactory;
    m_extractSessionActionFactory = extractSessionActionFactory;
    m_materializedViewJobHelper = materializedViewJobHelper;
    m_localizedStrings = localizedStrings;
    m_auditService = auditService;
    m_extractActionUtil = extractActionUtil;
    m_extractService = extractService;
    m_appConfig = appConfig;
    m_registry = registry;
    m_globalSettingService = globalSettingService;
  }

  /**
   * Returns a new ExtractEncryptionAction on every call and caches nothing. The four per-call
   * arguments come first, followed by the stored collaborators in the same order as the
   * constructor's parameters. Adding a collaborator means changing the constructor, a field and
   * this argument list together, keeping the order the ExtractEncryptionAction constructor
   * expects.
   */
  ExtractEncryptionAction create(IContentItemWithExtracts resource,
      ExtractEncryptionActionType encryptionAction, LanguageCode languageCode,
      IExtractActionService.IOperationInfoConsumer operationInfoConsumer) {
    return new ExtractEncryptionAction(resource, encryptionAction, languageCode,
        operationInfoConsumer,
        m_extractsCommands, 
        m_hyperEncryptionUtil, 
        m_hyperEngineWrapperFactory, 
        m_extractSessionActionFactory, 
        m_materializedViewJobHelper,
        m_localizedStrings,
        m_auditService,
        m_extractActionUtil,
        m_extractService,
        m_appConfig,
        m_registry,
        m_globalSettingService);
  }
  
  /**
   * These final fields are assigned once in the constructor and never reassigned. The factory
   * keeps no per-call state, so one instance can serve any number of create calls.
   */
  private final IExtractsCommands m_extractsCommands;
  private final HyperEncryptionUtil m_hyperEncryptionUtil;
  private final HyperEngineWrapperFactory m_hyperEngineWrapperFactory;
  private final ExtractSessionActionFactory m_extractSessionActionFactory;
  private final MaterializedViewJobHelper m_materializedViewJobHelper;
  private final ILocalizedStrings m_localizedStrings;
  private final IAuditService m_auditService;
  private final ExtractActionUtil m_extractActionUtil;
  private final IExtractService m_extractService;
  private final IAppConfig m_appConfig;
  private final IRegistry m_registry;
  private final IGlobalSettingService m_globalSettingService;
}

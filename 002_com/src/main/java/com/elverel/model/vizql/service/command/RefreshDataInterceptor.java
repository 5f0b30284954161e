/*
 * Intercepts commands on VizQL sessions whose workbook has refreshable extracts. When the stored
 * workbook's extract refresh times differ from those the session recorded, it attaches a mapping
 * keychain to the command and associates the workbook's extracts with the session. preProcess is a
 * chain of guard checks, each returning the params unchanged when it fails. Only when all of them
 * pass does it fetch the workbook file, build the keychain from that file and the workbook's data
 * engine connections, and add it to the command parameters. postProcess and postFinally pass
 * through without changes.
 */
package com.elverel.model.vizql.service.command;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionAttributes;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.dll.StringOptionTableVector;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class RefreshDataInterceptor
    implements ICommandInterceptor
{
    protected Logger m_logger = LoggerFactory.getLogger(RefreshDataInterceptor.class);

    private final IWorkbookService m_workbookService;
    private final IKeychainService m_keychainService;
    private final IAuthorizationService m_authorizationService;
    private final IExtractStorageService m_extractStorageService;
    private final IExtractSessionService m_extractSessionService;

    @Autowired
    public RefreshDataInterceptor(IWorkbookService workbookService,
                                  IKeychainService keychainService,
                                  IAuthorizationService authorizationService,
                                  IExtractStorageService extractStorageService,
                                  IExtractSessionService extractSessionService)
    {
        m_workbookService = workbookService;
        m_keychainService = keychainService;
        m_authorizationService = authorizationService;
        m_extractStorageService = extractStorageService;
        m_extractSessionService = extractSessionService;
    }

    @Override
    public CommandParams preProcess( CommandParams p )
    {
        IVizqlSession session = p.getVizqlSession();
        IVizqlSessionAttributes attr = session.getAttributes();
        if (!attr.getWorkbookHasRefreshableExtracts()) {
            return p;
        }

        // Ids of zero or below are skipped without a workbook lookup.
        if (session.getWorkbookId().intValue() <= 0) 
        {
            return p;
        }

        IWorkbook workbook = m_workbookService.findById(session.getAuthenticatedUser(), session.getWorkbookId());
        // Without a stored workbook there are no refresh times or revision to compare against.
        if (null == workbook)
        {
            return p;
        }

        // Continues only if at least one of the workbook's full or incremental refresh times is
        // set and differs from the value the session recorded; see isExtractAvailable.
        if (!isExtractAvailable(attr.getWorkbookExtractFullRefreshTime(),
            workbook.getExtractsRefreshedAt()) && !isExtractAvailable(
                attr.getWorkbookExtractIncrementalRefreshTime(), workbook.getExtractsIncrementedAt()))
        {
            return p;
        }

        // Only a session whose recorded revision equals the stored workbook's current revision
        // gets the keychain.
        if(0 != attr.getWorkbookRevision().compareTo(workbook.getRevision()))
        {
            return p;
        }
        File wbFile = null;
        try
        {
            wbFile = m_workbookService.getWorkbookFile(workbook.getId());
        }
        catch(Exception e)
        {
            // A failure here is logged and treated like a missing file, so the command still runs
            // without the keychain.
            m_logger.error("Unable to retrieve workbook file for mapping keychain", e);
        }

        if( wbFile == null){
            return p;
        }

        // The workbook file is deleted in finally whether keychain creation and extract
        // association succeed or throw; any exception still propagates to the caller.
        try
        {
            String mappingKeychain = createMappingKeychainForVQLSession(session, wbFile.getPath(), workbook);
            ParamName.ParamNameMap docParams = ParamName.getDocParams(session.getNativeSession());
            // The keychain is stored under a doc parameter name resolved through this session's
            // native session.
            p.params.put(docParams.get(2789), mappingKeychain);
            // Extracts are associated as the site's service process user rather than as the
            // session's user.
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());
            associateExtractWithSession(user, workbook.getId(), session);
        }
        finally
        {
            wbFile.delete();
        }

        return p;
    }

    @Transactional(rollbackFor = { Exception.class }, propagation=Propagation.REQUIRED)
    private void associateExtractWithSession(final IAuthenticatedUser user, final int workbookId, final IVizqlSession session)
    {
        try
        {
            Optional<ExtractStorageItemSet> extracts = m_extractStorageService.getExtractsForContent(ContentType.WORKBOOK, workbookId);
            m_extractSessionService.associateExtractsWithSession(user, extracts.orElseThrow(() -> new IllegalStateException("no associated extracts")), session.getSessionId().toString(), IExtractSession.SessionType.Workbook, true);
        }
        catch (Throwable ex)
        {
            m_logger.error("associate-extracts-with-session-error", ex);
            throw ex;
        }
    }

    private String createMappingKeychainForVQLSession(IVizqlSession session, String file, IWorkbook workbook)
    {
        // Connection lists are fetched for the workbook's site and id and converted into the
        // native vector the keychain call needs.
        StringOptionTableVector connections = toStringOptionTableVector(m_keychainService.getDataengineConnections(false, workbook.getSiteId(), workbook.getId(), IKeychainService.ResourceType.WORKBOOK));
        return session.getNativeSession().CreateMappingKeychainFromFile(file, connections);
    }

    private StringOptionTableVector toStringOptionTableVector(List<Map<String, String>> values)
    {
        // Builds one native option table per map, copying every key and value; an empty list
        // yields an empty vector.
        StringOptionTableVector attrs = new StringOptionTableVector();
        for (Map<String, String> val : values)
        {
            StringOptionTable table = new StringOptionTable();
            for (Map.Entry<String, String> e : val.entrySet())
            {
                table.put(e.getKey(), e.getValue());
            }
            attrs.add(table);
        }
        return attrs;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess( CommandParams p, VizqlWorkerCommand.CommandResult r )
    {
        // Passes the command result through unchanged.
        return r;
    }

    @Override
    public void postFinally( CommandParams p )
    {
    }

    /**
     * True only when the workbook has a refresh time that is not equal to the session's value.
     * E.g. workbook T2 against session T1 gives true, equal times give false, a null workbook time
     * gives false, and a workbook time against a null session value gives true.
     */
    public boolean isExtractAvailable(Date attribute, Date workbookRefreshTime)
    {
        return null != workbookRefreshTime && !workbookRefreshTime.equals(attribute);
    }
}

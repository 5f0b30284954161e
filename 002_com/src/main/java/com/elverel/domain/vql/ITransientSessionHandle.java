/*
 * Declares a closeable handle over a native VQL session, which a caller shapes through four groups
 * of calls. Setters configure the session: language, locale, keychain, timeouts, cache timestamps
 * and which connections or data sources to include. createSession, newSession or setSession
 * establish the native session. The setupSessionForWorkbook overloads, loadWorkbook and
 * loadDatasource bring content into it. Getters read back the session id, user and settings, and
 * throwIfError reports failures.
 */
package com.elverel.domain.vql;

import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocaleCode;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.dll.ITransientWorkbookSessionPtr;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.session.ResourceLimitsData;
import com.elverel.nativeapi.session.VqlSessionId;

import java.util.Date;
import java.util.List;

public interface ITransientSessionHandle extends AutoCloseable
{
    /**
     * Redeclaring close without throws Exception lets try-with-resources on this type compile
     * without handling a checked exception.
     */
    @Override
    void close();

    void setNativeTaskTimeout();

    void setWarningsAsErrors(boolean warningsAsErrors);

    void setLanguageCode(ILanguageCode languageCode);

    void setLocaleCode(ILocaleCode localeCode);

    /**
     * This overload takes an impersonation user id and a content item, while the overload below
     * takes a ready keychain string; the Integer may be null at the type level.
     */
    void setKeychain(Integer impersonateUserId, IContentItemWithSize content);

    void setSessionKeychainWhenRefreshingExtractsForDatasource(Integer impersonateUserId, IDatasource datasource);

    void setKeychain(String keychain);

    void setIsExtractAction(boolean isExtractAction);

    void setTimeout(Integer timeoutSec);

    void setTdeScanOnce(boolean tdeScanOnce);

    /**
     * The timestamp and the two Integer values are passed together in one call, so they are set as
     * a group.
     */
    void setSessionQueryCacheTS(Date minQueryCacheTS, Integer minQueryCacheVizQL, Integer minQueryCacheVizCorr);

    void setLoadingDataSourceWithLazyConnections(boolean loadingDataSourceWithLazyConnections);

    void setLazyConnectionsEnabled(boolean lazyConnectionsEnabled);

    void setSkipLiveConnections(boolean skipLiveConnections);

    void setSkipNonHyperConnections(boolean skipNonHyperConnections);

    void setDatasourceFilter(List<String> includedDataSources);

    void createSession(Integer impersonateUserId , boolean validateSignedIdentity);

    /**
     * This overload matches the one above but adds a user uid.
     */
    void createSession(Integer impersonateUserId , boolean validateSignedIdentity, String userUid);

    void newSession();

    void setupSessionForWorkbook(IWorkbook wb, boolean isExtractAction,  String userUid , boolean warningsAsErrors, boolean useVizQlRdp);

    /**
     * These overloads add an ExtractLocator to the matching overloads without one.
     */
    void setupSessionForWorkbook(IWorkbook wb, boolean isExtractAction,  String userUid , boolean warningsAsErrors, boolean useVizQlRdp, ExtractLocator fillLoader);

    void setupSessionForWorkbook(IWorkbook wb, Integer workbookLimit,  String userUid , boolean loadLatestWorkbookDoc, boolean useVizQlRdp  );

    void setupSessionForWorkbook(IWorkbook wb, Integer workbookLimit,  String userUid , boolean loadLatestWorkbookDoc, boolean useVizQlRdp, ExtractLocator fillLoader );

    void setupSessionForWorkbook(String workbookRepository, boolean unpackWorkbook, boolean useIncrementalExtractRefresh);

    void loadWorkbook(String docClassAttr , IWorkbook wb, Date minQueryCacheTS);

    void loadDatasource(IDatasource ds, String attributes, boolean applyIncrementalLevels);

    IVqlSessionId getSessionId();

    /**
     * The session is returned as Object, so callers must cast it to a concrete type.
     */
    Object getVqlSession();

    IAuthenticatedUser getAuthUser();
    Integer getImpersonateUserId();

    String getKeychain();

    ILanguageCode getLanguageCode();

    boolean getWarningsAsErrors();

    void throwIfError(String message , Object ...args);

    void closeSession();

    ResourceLimitsData getResourceLimits();

    /**
     * This attaches an existing native session pointer and its id rather than creating a new one.
     */
    void setSession(VQLSessionPtr vqlSessionPtr, VqlSessionId sessionId);

    /**
     * This overload takes the native workbook session to check explicitly, unlike the message-only
     * form above.
     */
    void throwIfError(ITransientWorkbookSessionPtr nativeSession, String stringId, Object... args);

}

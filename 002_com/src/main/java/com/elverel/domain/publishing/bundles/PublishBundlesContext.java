/*
 * Holds the state for one bundle publish. The params, the user and a required language go to the
 * base publishing context, and this class adds a post-processing context, an optional bundles
 * container and the first captured processing exception. The action reads the container and
 * rethrows the exception at the end of execution.
 */
package com.elverel.domain.publishing.bundles;

import com.vallalor.publishing.orchestration.api.PublishingContext;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext;
import com.elverel.domain.publishing.workbook.PublishingPostProcessingContext;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

/**
 * Provides the necessary context for publishing bundles of assets.
 */
public class PublishBundlesContext extends PublishingContext<PublishBundlesParams,
        IAuthenticatedUser, LanguageCode> {
    /**
     * Created once per context and never replaced, so validate and execute receive the same
     * instance.
     */
    private final IPublishingPostProcessingContext m_postProcessingContext =
            new PublishingPostProcessingContext();

    /**
     * Null until setBundlesContainer is called, and execute returns it as is.
     */
    private IContainerParams m_bundlesContainer;

    // only the first captured exception is kept
    private Exception m_processingException;

    public PublishBundlesContext(IAuthenticatedUser authenticatedUser,
                                 PublishBundlesParams publishBundlesParams,
                                 LanguageCode language){
        // Only the language is checked for null here, and a null language fails at construction
        // with a NullPointerException.
        super(publishBundlesParams, authenticatedUser, Objects.requireNonNull(language));
    }

    /**
     * Returns this for chaining, and a second call overwrites the earlier container.
     */
    public PublishBundlesContext setBundlesContainer(IContainerParams bundlesContainer){
        m_bundlesContainer = bundlesContainer;
        return this;
    }

    public IContainerParams getBundlesContainer(){
        return m_bundlesContainer;
    }

    public IPublishingPostProcessingContext getPostProcessingContext() {
        return m_postProcessingContext;
    }

    /**
     * Passing null leaves nothing recorded, so a later non-null exception can still be captured.
     */
    public void captureProcessingException(Exception ex) {
        if (m_processingException == null) {
            m_processingException = ex;
        }
    }

    /**
     * The stored exception is not cleared, so every later call throws the same instance again.
     */
    public void rethrowProcessingExceptionIfExists() throws Exception {
        if (m_processingException != null) {
            throw m_processingException;
        }
    }
}

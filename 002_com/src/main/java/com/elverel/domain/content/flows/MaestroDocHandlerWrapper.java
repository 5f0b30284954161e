/*
 * Wraps the static read and save calls of MaestroDocumentHandler in an injectable component. Any
 * exception from either call is rethrown as an unchecked TableauRuntimeException, so callers need
 * not declare or catch checked exceptions. Each method has its own error code, so a failed read
 * can be told apart from a failed save.
 */
package com.elverel.domain.content.flows;

import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.springframework.stereotype.Component;

/**
 * Class that handles the reading and saving of Maestro packaged and unpackaged documents.
 * Uses the MaestroDocumentHandler under the hood.
 */
@Component
@Deprecated
public class MaestroDocHandlerWrapper
{
    @Deprecated
    public MaestroDocument readBlob(String fileName) {
        // Catching Exception covers checked and runtime failures alike; the original exception is
        // kept as the cause.
        try{
            return MaestroDocumentHandler.readBlob(fileName);

        } catch (Exception e){
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1696221800),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ), e
            );
        }

    }

    @Deprecated
    public void save(final String destinationFileName, final MaestroDocument maestroDocument, final String sourceFileName, final String encodedFlowImage, final String encodedThumbnail)
    {
        // A null image or thumbnail is passed straight through to the handler;
        // MaestroDocumentHelper always passes null for both.
        try{
            MaestroDocumentHandler.save(destinationFileName, maestroDocument, sourceFileName, encodedFlowImage, encodedThumbnail);
        } catch (Exception e){
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-524171318),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ), e
            );
        }

    }
}

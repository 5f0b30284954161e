/*
 * Feeds one FlowDecrypt two flows in turn, the first with one extract connection file and the
 * second with none. It checks the document returned for each and the changed connections left
 * afterward. The document-service proxy decides by the flow in its second argument, and the native
 * decryption command does nothing.
 */
package com.elverel.domain.content.flows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.nativeapi.commands.ExtractsCommands;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A flow without extract connections is returned as it is, whatever the same FlowDecrypt decrypted before. */
class FlowDecryptTest {

    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    @Test
    void aFlowWithoutExtractsIsNotGivenTheConnectionsOfAnEarlierFlow(@TempDir File tmpDir) {
        // Only the flow "first" lists a connection: conn, mapped to conn.hyper under the temp dir.
        // Updating connections answers "rewritten " plus the flow, and every other call answers
        // null.
        IFlowDocumentService documents = proxy(IFlowDocumentService.class, (name, args) ->
            "getFlowConnectionFilesForEncryptionAtRest".equals(name)
                ? ("first".equals(args[1]) ? Collections.singletonMap("conn", new File(tmpDir, "conn.hyper").getPath())
                    : Collections.emptyMap())
                : "updateFlowConnectionsForEncryptionAtRest".equals(name) ? "rewritten " + args[1] : null);
        ITransientSessionHandle handle = proxy(ITransientSessionHandle.class, (name, args) -> null);
        // Every session request yields the same handle, whose methods all answer null.
        ITransientSessionFactory sessions = proxy(ITransientSessionFactory.class, (name, args) -> handle);
        // performFlowDecryption is a no-op, so no file is read or written during decryption.
        ExtractsCommands commands = new ExtractsCommands(null, null) {
            @Override
            public void performFlowDecryption(IVqlSessionId vqlSessionId, String currentKek, String srcAbsPath, String dstAbsPath) {
            }
        };
        // One instance serves both calls, so any state it keeps from the first flow is still there
        // when the second arrives.
        FlowDecrypt decrypt = new FlowDecrypt(documents, 1, "base64:QUJD", sessions, commands, tmpDir);

        // The first flow lists a connection, so its document goes through the connection rewrite.
        assertEquals("rewritten first", decrypt.apply(null, "first"));
        // The second flow lists none and must come back unchanged, not rewritten with the first
        // flow's connection.
        assertEquals("second", decrypt.apply(null, "second"));
        // Nothing from the first flow is left among the changed connections once the second is
        // done.
        assertEquals(Collections.emptyMap(), decrypt.getChangedConnections());
    }
}

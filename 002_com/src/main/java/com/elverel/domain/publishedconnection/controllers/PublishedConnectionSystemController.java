/*
 * Exposes system-level operations on published connections, each handled by handing its protobuf
 * request to one injected command through the inherited executeWithResult and returning that
 * call's result unchanged. The constructor passes the adorner from CommandAdornerSupplier to
 * ControllerBase, so every command this controller runs goes through that one adorner. Only
 * updateExtractProperties builds a context from the request first; the other methods pass the
 * request itself. The class holds no mutable state of its own, only the final command references
 * set once at construction.
 */
package com.elverel.domain.publishedconnection.controllers;

import com.vallalor.datacomposition.controller.ControllerBase;
import com.vallalor.publishedconnection.v1.ExtractPropertiesProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetExtractPropertiesRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetPublishedConnectionSystemRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.ListExtractResultsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.UpdateExtractPropertiesRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;
import com.elverel.domain.publishedconnection.controllers.command.system.GetAllPublishedConnectionIDsCommand;
import com.elverel.domain.publishedconnection.controllers.command.system.GetExtractPropertiesCommand;
import com.elverel.domain.publishedconnection.controllers.command.system.GetPublishedConnectionSystemCommand;
import com.elverel.domain.publishedconnection.controllers.command.system.GetTotalPublishedConnectionCountCommand;
import com.elverel.domain.publishedconnection.controllers.command.system.ListColumnsSystemCommand;
import com.elverel.domain.publishedconnection.controllers.command.system.ListExtractResultsCommand;
import com.elverel.domain.publishedconnection.controllers.command.system.UpdateExtractPropertiesCommand;
import com.elverel.domain.publishedconnection.controllers.context.UpdateExtractPropertiesContext;
import com.elverel.instrumentation.Instrumented;

import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new controller, with its own adorner and command
 * references, on each lookup or injection instead of sharing one singleton.
 */
@Scope("prototype")
@Component
public class PublishedConnectionSystemController extends ControllerBase {
    /**
     * Command for get; the fields below are each bound to exactly one public method and are never
     * reassigned.
     */
    private final GetPublishedConnectionSystemCommand m_getCommand;
    private final GetTotalPublishedConnectionCountCommand m_getTotalPublishedConnectionCountCommand;
    private final GetExtractPropertiesCommand m_getExtractPropertiesCommand;
    private final ListColumnsSystemCommand m_listColumnsSystemCommand;
    private final UpdateExtractPropertiesCommand m_updateExtractPropertiesCommand;
    private final ListExtractResultsCommand m_listExtractResultsCommand;
    private final GetAllPublishedConnectionIDsCommand m_getAllPublishedConnectionIdsCommand;

    /**
     * Spring resolves the constructor arguments by type, so their order here need not match the
     * order of the fields or of the assignments below.
     */
    @Autowired
    public PublishedConnectionSystemController(
            CommandAdornerSupplier commandAdornerSupplier,
            GetPublishedConnectionSystemCommand getCommand,
            GetTotalPublishedConnectionCountCommand getTotalPublishedConnectionCountCommand,
            GetExtractPropertiesCommand getExtractPropertiesCommand,
            GetAllPublishedConnectionIDsCommand getAllPublishedConnectionIdsCommand,
            ListColumnsSystemCommand listColumnsSystemCommand,
            UpdateExtractPropertiesCommand updateExtractPropertiesCommand,
            ListExtractResultsCommand listExtractResultsCommand) {
        // The supplier is called once per controller instance, and that adorner is then used for
        // every method of this instance.
        super(commandAdornerSupplier.get());
        m_getCommand = getCommand;
        m_getTotalPublishedConnectionCountCommand = getTotalPublishedConnectionCountCommand;
        m_getExtractPropertiesCommand = getExtractPropertiesCommand;
        m_listColumnsSystemCommand = listColumnsSystemCommand;
        m_updateExtractPropertiesCommand = updateExtractPropertiesCommand;
        m_getAllPublishedConnectionIdsCommand = getAllPublishedConnectionIdsCommand;
        m_listExtractResultsCommand = listExtractResultsCommand;
    }

    /*
     * Return a published connection.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionSystemController.get")
    public PublishedConnection get(GetPublishedConnectionSystemRequest request) {
        // The result of executeWithResult is returned as is, so whatever the command produces,
        // including null, reaches the caller.
        return executeWithResult(m_getCommand, request);
    }

    /**
     * Returns the command's response object directly, with no counting or post-processing in this
     * controller.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionSystemController.getTotalPublishedConnectionCount")
    public GetTotalPublishedConnectionCountResponse getTotalPublishedConnectionCount(GetTotalPublishedConnectionCountRequest request) {
        return executeWithResult(m_getTotalPublishedConnectionCountCommand, request);
    }

    /**
     * Same delegation as the other methods; the instrumentation key is a separate string and does
     * not affect which command runs.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionsSystemController.getAllPublishedConnectionIds")
    public GetAllPublishedConnectionIdsResponse getAllPublishedConnectionIds(GetAllPublishedConnectionIdsRequest request) {
        return executeWithResult(m_getAllPublishedConnectionIdsCommand, request);
    }

    /*
     * Get extract properties for a given published connection.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionSystemController.getExtractProperties")
    public ExtractPropertiesProtobuf.ExtractProperties getExtractProperties(GetExtractPropertiesRequest command) {
        // The request is passed straight through as the command's input; the parameter name does
        // not change its type, which is a request message.
        return executeWithResult(m_getExtractPropertiesCommand, command);
    }

    /*
     * Update the extract properties.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionSystemController.updateExtractProperties")
    public ExtractPropertiesProtobuf.ExtractProperties updateExtractProperties(UpdateExtractPropertiesRequest request) {
        // The update command takes a context rather than the raw request, so the request is
        // wrapped here; a new context is built on every call.
        UpdateExtractPropertiesContext context = new UpdateExtractPropertiesContext(request);
        return executeWithResult(m_updateExtractPropertiesCommand, context);
    }

    /*
     * List extract results
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionSystemController.listExtractResults")
    public Stream<ExtractResult> listExtractResults(ListExtractResultsRequest command) {
        // The caller owns the returned stream, and a Stream can be traversed only once.
        return executeWithResult(m_listExtractResultsCommand, command);
    }

    /*
     * List column meta data for the system
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionSystemController.listColumnsSystem")
    public ListColumnsResponse listColumnsSystem(ListColumnsRequest listColumnsCommand) {
        // Column metadata comes from the system variant of the list-columns command, while the
        // request and response types are the same messages used by the non-system persistence
        // service.
        return executeWithResult(m_listColumnsSystemCommand, listColumnsCommand);
    }
}

/*
 * Builds the protobuf CommandParameters message for one worker command: a session id, a namespace,
 * a command name, and a list of typed key/value arguments. Callers get an instance from one of the
 * static factories, chain any number of add calls, then call build. Each add appends one ValueMap
 * entry whose type tag matches the Java overload chosen. Presentation models are serialized to
 * JSON with a shared Jackson mapper and sent as string arguments.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public final class Parameters {
    /**
     * Converts the enum values with toString and delegates to the String constructor, so both
     * factories produce the same message layout.
     */
    private Parameters(IVqlSessionId sessionId, CommandNamespace ns, CommandName cmd) {
        this(sessionId, ns.toString(), cmd.toString());
    }

    /**
     * The field initializer for m_params runs before this body even though it is declared lower in
     * the class, so the builder already exists here. The session id is wrapped in its own
     * VizqlWorkerSessionId message.
     */
    private Parameters(IVqlSessionId sessionId, String ns, String cmd) {
        this.m_params.setSessionId(Session.VizqlWorkerSessionId.newBuilder()
                .setSessionId(sessionId.toString())
                .build());
        this.m_params.setNs(ns);
        this.m_params.setCmd(cmd);
    }

    /**
     * Accepts namespace and command as free strings, for commands that have no CommandNamespace or
     * CommandName constant.
     */
    public static Parameters builderWithUnknownTypes(IVqlSessionId sessionId, String namespace, String cmd) {
        return new Parameters(sessionId, namespace, cmd);
    }

    /**
     * Typed entry point; the handler in this package uses it with enum constants looked up per
     * command.
     */
    public static Parameters builder(IVqlSessionId sessionId, CommandNamespace ns, CommandName cmd) {
        return new Parameters(sessionId, ns, cmd);
    }

    /**
     * Each add appends to the repeated args field and never replaces an entry, so adding the same
     * name twice yields two arguments. Returns this so calls can be chained.
     */
    public Parameters add(String name, String value) {
        VizqlWorkerCommand.ValueMap.Builder valBld = VizqlWorkerCommand.ValueMap.newBuilder();
        valBld.setKey(name).setType(VizqlWorkerCommand.ValueMap.ValueType.STRING_TYPE);
        valBld.setStringValue(value);
        m_params.addArgs(valBld.build());
        return this;
    }

    /**
     * Java overload resolution picks the tag: add("n", 5) is INT32_TYPE, add("n", 5L) is
     * INT64_TYPE.
     */
    public Parameters add(String name, int value) {
        VizqlWorkerCommand.ValueMap.Builder valBld = VizqlWorkerCommand.ValueMap.newBuilder();
        valBld.setKey(name).setType(VizqlWorkerCommand.ValueMap.ValueType.INT32_TYPE);
        valBld.setInt32Value(value);
        m_params.addArgs(valBld.build());
        return this;
    }

    public Parameters add(String name, long value) {
        VizqlWorkerCommand.ValueMap.Builder valBld = VizqlWorkerCommand.ValueMap.newBuilder();
        valBld.setKey(name).setType(VizqlWorkerCommand.ValueMap.ValueType.INT64_TYPE);
        valBld.setInt64Value(value);
        m_params.addArgs(valBld.build());
        return this;
    }

    /**
     * A float literal such as 1.5f lands here as FLOAT_TYPE; a plain 1.5 goes to the double
     * overload.
     */
    public Parameters add(String name, float value) {
        VizqlWorkerCommand.ValueMap.Builder valBld = VizqlWorkerCommand.ValueMap.newBuilder();
        valBld.setKey(name).setType(VizqlWorkerCommand.ValueMap.ValueType.FLOAT_TYPE);
        valBld.setFloatValue(value);
        m_params.addArgs(valBld.build());
        return this;
    }

    public Parameters add(String name, double value) {
        VizqlWorkerCommand.ValueMap.Builder valBld = VizqlWorkerCommand.ValueMap.newBuilder();
        valBld.setKey(name).setType(VizqlWorkerCommand.ValueMap.ValueType.DOUBLE_TYPE);
        valBld.setDoubleValue(value);
        m_params.addArgs(valBld.build());
        return this;
    }

    public Parameters add(String name, boolean value) {
        VizqlWorkerCommand.ValueMap.Builder valBld = VizqlWorkerCommand.ValueMap.newBuilder();
        valBld.setKey(name).setType(VizqlWorkerCommand.ValueMap.ValueType.BOOL_TYPE);
        valBld.setBoolValue(value);
        m_params.addArgs(valBld.build());
        return this;
    }

    /**
     * Serializes the model to a JSON string and re-enters the String overload, so on the wire it
     * is a STRING_TYPE argument. A Jackson failure is rethrown as a TableauRuntimeException with
     * status UNKNOWN, wrapping the original exception.
     */
    public <T extends IPresentationModel> Parameters add(String name, T value) {
        String stringValue;
        try {
            stringValue = s_objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException ex) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(new TableauErrorCode(22872449), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                ex);
        }

        return add(name, stringValue);
    }

    /**
     * Produces an immutable message from the current builder state; later add calls change only
     * messages built afterwards.
     */
    public VizqlWorkerCommand.CommandParameters build() {
        return m_params.build();
    }

    private VizqlWorkerCommand.CommandParameters.Builder m_params = VizqlWorkerCommand.CommandParameters.newBuilder();

    /**
     * One mapper is shared by every instance and thread, used only through writeValueAsString.
     */
    private static ObjectMapper s_objectMapper = new ObjectMapper();
}

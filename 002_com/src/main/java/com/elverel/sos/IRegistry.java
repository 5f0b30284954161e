package com.elverel.sos;

import com.elverel.sos.virtualfolders.IVirtualFolderManager;

import java.util.Map;
import java.util.function.Function;

/** The types of Simple Object Storage, their settings and their providers. */
public interface IRegistry {
    /** The access to the items of the type; throws when the type is not enabled. */
    IAccess getAccess(String typeName);

    /** The type, or null when it is not enabled. */
    Type getType(String typeName);

    boolean isEnabled(String typeName);

    /** The settings of every enabled type as given, by type name. */
    Map<String, TypeConfiguration> getTypeConfigurations();

    /** The settings of the type with every setting not given taken from the defaults. */
    TypeConfiguration getCompleteTypeConfiguration(String typeName);

    /** Binds what the spec asks for and builds an object from it. */
    <T> T bind(BindingSpec spec, Function<Binding, T> factory);

    IVirtualFolderManager getVirtualFolderManager();
}

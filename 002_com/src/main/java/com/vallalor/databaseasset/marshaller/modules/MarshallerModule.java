package com.vallalor.databaseasset.marshaller.modules;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.vallalor.databaseasset.marshaller.DatabaseAssetMarshaller;

/**
 * The bindings of the database asset marshaller: one marshaller per injector.
 */
public class MarshallerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DatabaseAssetMarshaller.class).in(Singleton.class);
    }
}

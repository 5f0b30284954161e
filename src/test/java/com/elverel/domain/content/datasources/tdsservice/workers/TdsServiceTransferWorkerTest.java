/*
 * Runs TdsServiceTransferWorker on datasource 9 of site 1, with every collaborator a proxy built
 * from a method-name function. It records the names of the methods called on the separating
 * service. The expected record is empty, meaning the worker made no call on that service.
 */
package com.elverel.domain.content.datasources.tdsservice.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publishing.separateddatasource.IDatasourceSeparatingService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

/**
 * A datasource's legacy files are deleted only once a separated copy of it exists.
 */
class TdsServiceTransferWorkerTest {

    /**
     * Any interface answered by a function of the method name and arguments; the function's result
     * is the call's result.
     */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    @Test
    void legacyFilesOfANeverSeparatedDatasourceAreKeptWithOnlyTheDeleteFlag() throws Exception {
        // Method names called on the separating service, in call order.
        List<String> calls = new ArrayList<>();
        // only TDSDisableSaveInMonolith is on; the datasource has its legacy data id and no separated copy
        IFeatureActivationService features = proxy(IFeatureActivationService.class,
            (name, args) -> "TDSDisableSaveInMonolith".equals(args[0]));
        // Site 1, id 9, data id legacy-tds. Every other method on the datasource answers null.
        IDatasource datasource = proxy(IDatasource.class, (name, args) -> "getSiteId".equals(name) ? 1
            : "getId".equals(name) ? 9 : "getDataId".equals(name) ? "legacy-tds" : null);
        // Every call on the datasource service answers that one datasource, whatever its
        // arguments.
        IDatasourceService datasources = proxy(IDatasourceService.class, (name, args) -> datasource);
        IAuthorizationService authorization = proxy(IAuthorizationService.class, (name, args) -> null);
        // Records the method name and answers null to every call.
        IDatasourceSeparatingService separating = proxy(IDatasourceSeparatingService.class, (name, args) -> {
            calls.add(name);
            return null;
        });
        IBackgroundJobService jobs = proxy(IBackgroundJobService.class, (name, args) -> null);

        // The transfer helper reads its flags from the feature proxy; the second and third
        // constructor arguments are null.
        TdsServiceTransferWorker worker = new TdsServiceTransferWorker(jobs, null, null,
            new TdsServiceTransferHelper(features), datasources, authorization, separating);
        // The job is set before execute, so the worker has a current job with id 3 while it runs.
        worker.setCurrentJob(proxy(IBackgroundJob.class, (name, args) -> "getId".equals(name) ? 3 : null));
        // The arguments are 1 then 9, the same values the datasource proxy gives for getSiteId and
        // getId.
        worker.execute(Arrays.<Object>asList(1, 9));

        assertEquals(Collections.emptyList(), calls);
    }
}

package com.elverel.recommendations.ranking;

import java.util.function.Supplier;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class for applying transactions to functions and runnables
 *
 * This process is necessary because using this performs the wrapper method
 * as spring-proxied, which is necessary for transactions.
 *
 */
@Component
class GraphServiceTransactionHelper {

    /**
     * Takes effect only when called through the injected bean; a call from inside this class
     * bypasses the proxy and opens no transaction.
     */
    @Transactional("graphTransactionManager")
    public <T> T withTransaction(Supplier<T> supplier) {
        return supplier.get();
    }

    @Transactional("graphTransactionManager")
    public void withTransaction(Runnable runnable) {
        runnable.run();
    }
}

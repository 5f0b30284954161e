/*
 * After injection, runs the subclass's initAsync on a background thread named after the concrete
 * class, retrying until it returns true or throws.
 */
package com.elverel.tabadmin.agent.core;

import javax.annotation.PostConstruct;

public abstract class AsyncWorkerBase {

    @PostConstruct
    private void init() {

        new AsyncWork() {
            @Override
            public boolean execute() throws Exception {
                return initAsync();
            }
        }.start(getClass().getCanonicalName());
    }

    protected abstract boolean initAsync() throws Exception;
}

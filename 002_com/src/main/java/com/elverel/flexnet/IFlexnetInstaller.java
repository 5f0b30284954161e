package com.elverel.flexnet;

/**
 * Installs and starts the FlexNet licensing service of the machine, running it as the given
 * account.
 */
public interface IFlexnetInstaller {

    void install(String runAsUser);

    void start(String runAsUser);
}

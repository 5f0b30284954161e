package com.elverel.automatedinsights.python.process;

import com.elverel.automatedinsights.python.Feature;
import com.elverel.automatedinsights.python.PythonConfigurationService;

/**
 * A class to build a UNIX-like process for python
 */
public class UnixPythonProcessCreator extends PythonProcessCreator {
    /**
     * Primary constructor
     * @param pythonConfigurationService A configuration service for retrieving python configuration
     * @param passwordGeneratorService A service for generating passwords
     */
    public UnixPythonProcessCreator(PythonConfigurationService pythonConfigurationService,
            PasswordGeneratorService passwordGeneratorService) {
        super(pythonConfigurationService, passwordGeneratorService);
    }

    @Override
    public IPythonProcess create(Feature feature) {
        // To be implemented in the future
        throw new RuntimeException("Not implemented yet!");
    }
}

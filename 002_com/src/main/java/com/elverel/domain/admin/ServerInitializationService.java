/*
 * Stores and reads two server startup flags as StartupInfo rows, keyed by module name, through the
 * DAO. One row records whether the server is initialized, the other whether it is in reset mode.
 * Each flag is an integer level where 1 means set and 0 means cleared. The read methods treat a
 * missing row as false, while the write methods run in a transaction that creates missing rows or
 * updates existing ones. setServerToResetMode clears initialization and sets reset mode;
 * setServerAsInitialized sets initialization and clears reset mode.
 */
package com.elverel.domain.admin;

import com.elverel.domain.admin.dao.IStartupInfoDao;
import com.elverel.domain.admin.entity.StartupInfo;
import com.elverel.domain.exceptions.InternalServerErrorException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Used to manage and provide information about server initialization.
 */
@Component
public class ServerInitializationService implements IServerInitializationService {

    private final IStartupInfoDao m_startupInfoDao;
    /**
     * Levels of the initialization row; any other stored value makes isServerInitializated throw.
     */
    private static final int SERVER_UNINITIALIZED = 0;
    private static final int SERVER_INITIALIZED = 1;

    /**
     * Levels of the reset row, checked the same way by isServerInResetMode.
     */
    private static final int NOT_RESET_MODE = 0;
    private static final int RESET_MODE = 1;

    /**
     * Module keys that select the two rows through findByModule.
     */
    private static final String SERVER_INITIALIZATION_MODULE = "wg";
    private static final String RESET_MODE_MODULE = "reset";

    /**
     * Constructor.
     * @param startupInfoDao
     */
    @Autowired
    public ServerInitializationService(IStartupInfoDao startupInfoDao) {
        m_startupInfoDao = startupInfoDao;
    }

    @Override
    public boolean isServerInitializated() {
        final StartupInfo startupInfo = m_startupInfoDao.findByModule(SERVER_INITIALIZATION_MODULE);
        if (startupInfo == null) {
            return false;
        }

        int level = startupInfo.getLevel();

        // Example: a stored level of 2 matches neither case and raises
        // InternalServerErrorException rather than being read as true or false.
        switch (level) {
        case SERVER_INITIALIZED :
            return true;
        case SERVER_UNINITIALIZED :
            return false;
        default : throw new InternalServerErrorException("Level is at an unexpected value.");
        }
    }

    @Override
    public boolean isServerInResetMode() {
        final StartupInfo startupInfo = m_startupInfoDao.findByModule(RESET_MODE_MODULE);
        if (startupInfo == null) {
            return false;
        }

        int level = startupInfo.getLevel();

        switch (level) {
        case RESET_MODE:
            return true;
        case NOT_RESET_MODE :
            return false;
        default : throw new InternalServerErrorException("Level is at an unexpected value.");
        }
    }

    /**
     * rollbackFor = Exception.class also rolls back checked exceptions, so the cleared
     * initialization level is undone if creating or updating the reset row fails.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void setServerToResetMode() {
        StartupInfo initializationStartupInfo = m_startupInfoDao.findByModule(SERVER_INITIALIZATION_MODULE);
        // Reset mode can only be entered once the initialization row exists; nothing is written
        // when it is missing.
        if (initializationStartupInfo == null) {
            throw new InternalServerErrorException("Server Initialization Module missing, module must already " +
                    "exist to preform a restart");
        }
        initializationStartupInfo.setLevel(SERVER_UNINITIALIZED);
        m_startupInfoDao.merge(initializationStartupInfo);

        StartupInfo resetStartupInfo = m_startupInfoDao.findByModule(RESET_MODE_MODULE);
        // The first entry into reset mode creates the reset row at level 1; later entries update
        // the existing row through merge.
        if (resetStartupInfo == null) {
            resetStartupInfo = new StartupInfo();
            resetStartupInfo.setLevel(RESET_MODE);
            resetStartupInfo.setModule(RESET_MODE_MODULE);
            m_startupInfoDao.persist(resetStartupInfo);
            return;
        }
        resetStartupInfo.setLevel(RESET_MODE);
        m_startupInfoDao.merge(resetStartupInfo);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void setServerAsInitialized() {
        StartupInfo initializationStartupInfo = m_startupInfoDao.findByModule(SERVER_INITIALIZATION_MODULE);
        if (initializationStartupInfo == null) {
            // No row yet: create one holding the initialization status for future runs.
            initializationStartupInfo = new StartupInfo();
            initializationStartupInfo.setLevel(SERVER_INITIALIZED);
            initializationStartupInfo.setModule(SERVER_INITIALIZATION_MODULE);
            m_startupInfoDao.persist(initializationStartupInfo);
            return;
        }
        // When the row already exists, its level is changed on the loaded entity with no merge
        // call, unlike in setServerToResetMode.
        initializationStartupInfo.setLevel(SERVER_INITIALIZED);
        // Overwrite the reset mode to false.
        StartupInfo resetStartupInfo = m_startupInfoDao.findByModule(RESET_MODE_MODULE);
        if (resetStartupInfo == null) {
            resetStartupInfo = new StartupInfo();
            resetStartupInfo.setLevel(NOT_RESET_MODE);
            resetStartupInfo.setModule(RESET_MODE_MODULE);
            m_startupInfoDao.persist(resetStartupInfo);
            return;
        }
        resetStartupInfo.setLevel(NOT_RESET_MODE);
    }
}

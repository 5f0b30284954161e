package com.elverel.tdfs.filestore;

import com.elverel.tdfs.common.FileStoreHostInfo;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.filestore.controller.ControllerService;
import com.elverel.tdfs.filestore.crawlers.FileStoreCrawler;
import com.elverel.tdfs.thrift.interfaces.filestore.LocalFolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class Decommissioner {
    private static Logger s_logger = Logger.getLogger(Decommissioner.class);

    private final FileStoreSettings m_fileStoreSettings;
    private final HostLocator m_hostLocator;
    private final FileStoreCrawler m_fileStoreCrawler;
    private final ControllerService m_controllerService;

    @Autowired
    public Decommissioner(FileStoreSettings fileStoreSettings,
        HostLocator hostLocator,
        FileStoreCrawler fileStoreCrawler,
        ControllerService controllerService) {
        this.m_fileStoreSettings = fileStoreSettings;
        this.m_hostLocator = hostLocator;
        this.m_fileStoreCrawler  = fileStoreCrawler;
        this.m_controllerService = controllerService;
    }

    /**
     * Method to decommission current host. It retrieves the host list and makes
     * sure it doesn't contain this node, then retrieves all local folder info
     * and check the folders against info from other hosts. If these folders are
     * not found on other nodes, it will try to transfer them. Folders already
     * present on another node are dropped from the list. At the end, it sets
     * file store state to DecommissionedReadOnly.
     */
    public void decommission() throws Throwable {
        // We transfer folders from current host to other active hosts,
        // then change our state to DecommissionedReadOnly.
        s_logger.info("Started decommissioning host " +
            m_fileStoreSettings.getFileStoreHostName());

        // Refresh the host list before reading the read/write hosts.
        m_hostLocator.resetHostList();
        List<FileStoreHostInfo> hostList = m_hostLocator.getReadWriteHostList();

        // Get all folder ids on this host, then compare with other hosts.
        List<LocalFolderInfo> localFolders = m_fileStoreCrawler.getAllFolderData("extract");
        s_logger.info("Local folders found: " + localFolders.size());
        // Only the keys are used, so duplicate folder ids from the crawler collapse into one
        // entry.
        Map<String, Integer> localFolderStatus = new HashMap<String, Integer>();
        for (LocalFolderInfo info : localFolders) {
            localFolderStatus.put(info.folderId, 0);
        }

        for (FileStoreHostInfo hostInfo: hostList) {
            // Runs outside the try, so a list entry naming this host aborts the whole decommission
            // before any folder is transferred.
            checkSameHost(hostInfo.getHostName());

            if (isLocalHost(hostInfo.getHostName()))
                continue;
            // Any failure here, including the folder listing, is swallowed. Folders that only that
            // host holds stay in the map and are transferred later.
            try (FileStoreServiceProvider fssp = new FileStoreServiceProvider(hostInfo.getFileStoreNodeInfo())) {
                List<LocalFolderInfo> hostFolders = fssp.getFolderList("extract");
                s_logger.info("Folders found on host " + hostInfo.getHostName() + ": " + hostFolders.size());

                for (LocalFolderInfo folder : hostFolders) {
                    if (localFolderStatus.containsKey(folder.folderId))
                        localFolderStatus.remove(folder.folderId);
                }

                // Every local folder already exists elsewhere, so the remaining hosts are neither
                // queried nor checked by checkSameHost.
                if (localFolderStatus.isEmpty()) {
                    break;
                }
            } catch (Throwable ex) {
                // Failed to communicate with this host, keep going.
                continue;
            }
        }

        s_logger.info("Unique local folders found: " + localFolderStatus.size());

        // Now that we know which folders should be transferred, start.
        int transferCheck = 0;
        // With no unique folders, nothing is transferred and the node moves straight to the
        // read-only state.
        if (!localFolderStatus.isEmpty()) {
            List<String> folderList = new ArrayList<String>(localFolderStatus.keySet());

            for (String folderId : folderList) {
                List<String> records = new ArrayList<String>();
                records.add(folderId);

                // Transfer this folder to the first host that accepts it.
                boolean isTransfered = false;
                for (FileStoreHostInfo hostInfo: hostList) {
                    if (isLocalHost(hostInfo.getHostName()))
                        continue;

                    try (FileStoreServiceProvider fssp = new FileStoreServiceProvider(hostInfo.getFileStoreNodeInfo())) {
                        // Transfer one folder a time.
                        int result = fssp.forceSync(records, "extract");
                        // A nonzero result counts as a refusal by this host only; the same folder
                        // is offered to the next host in list order.
                        if (result != 0)
                            continue; // For failed records, try the next host.
                        isTransfered = true; // Report success if we got here.
                        break;
                    } catch (Throwable ex) {
                        // Failed to communicate with this host, keep going.
                        continue;
                    }
                }

                // A folder fails only when no remote host accepted it, including when the list
                // holds no remote hosts.
                if (!isTransfered) {
                    transferCheck++;
                    s_logger.error("Failed to transfer folder " + folderId);
                }
            }
        }

        // Check the result.
        if (transferCheck > 0) {
            // For example, 2 untransferred folders out of 5 unique ones gives "Failed to transfer
            // 2 out of 5 unique folders found."
            String errorMessage = "Failed to transfer " + transferCheck + " out of " + localFolderStatus.size() + " unique folders found.";
            s_logger.error(errorMessage);
            // Throwing here skips the state change below, so the node keeps its current state.
            throw new Throwable(errorMessage);
        } else {
            // Set node state to DecommissionedReadOnly, this is where rw to ro
            // occurs.
            m_controllerService.setFileStoreState(NodeState.DecommissionedReadOnly);
            s_logger.info("Finished decommissioning host " +
                m_fileStoreSettings.getFileStoreHostName());
        }
    }

    /**
     * Helper method to make sure the host list doesn't contain the
     * decommissioning host.
     */
    private void checkSameHost(String hostName) throws Throwable {
        // Compared case-insensitively with the configured host name.
        if (hostName.equalsIgnoreCase(
            m_fileStoreSettings.getFileStoreHostName())) {
            throw new Throwable("Invalid active host list: contains decommissioning host.");
        }
    }

    private boolean isLocalHost(String hostName) {
        // Only the literal name "localhost", in any case, counts as local. Other aliases or
        // addresses of this machine are not matched.
        if (hostName.equalsIgnoreCase("localhost")) {
            return true;
        }

        return false;
    }
}

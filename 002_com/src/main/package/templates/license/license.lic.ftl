<#-- The client licence file that the deployers of the licensed services render into their config folder: it
     names the node's licence server for the licensing library. It holds no licence. -->
SERVER ${config["host"]!"localhost"} ANY
USE_SERVER

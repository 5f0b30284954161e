# Settings of the cache server's Redis, rendered by the cacheserver control app; the port, log file,
# working folder and dump file are given on its command line.
bind 127.0.0.1
protected-mode yes
<#if (config["redis.password"]!"") != "">
requirepass ${config["redis.password"]}
</#if>
maxmemory ${config["redis.max_memory_in_mb"]!64}mb
maxmemory-policy allkeys-lru
save ""

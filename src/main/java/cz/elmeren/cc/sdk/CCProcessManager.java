package cz.elmeren.cc.sdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A class responsible for keeping track of already opened product instances.
 */
public class CCProcessManager {
    
    /**
     * Maps a product ID to the child processes still alive. A key is removed when its set becomes
     * empty, so having the key means it is running.
     */
    private final Map<String, Set<ProcessHandle>> map = new HashMap<>();
    
    /**
     * Registers a process handle with the manager.
     * @param productId The product ID.
     * @param mainHandle The main program process handle.
     */
    public void registerHandle(String productId, ProcessHandle mainHandle) {
        synchronized (map) {
            Set<ProcessHandle> set = map.get(productId);
            if(set == null) {
                set = new HashSet<>();
            }
            Set<ProcessHandle> handles = set;
            // Only the direct children that exist at this moment are tracked. The main process and any
            // children started later are not tracked.
            mainHandle.children().forEach(child -> {
                handles.add(child);
                child.onExit().thenAccept(t -> {
                    synchronized (map) {
                        handles.remove(t);
                        // Removing the key when the last tracked child exits makes isProcessRunning
                        // return false.
                        if(handles.isEmpty()) {
                            map.remove(productId);
                        }
                    }
                });
            });
            // The key is set only here, once the children are known: with none alive, as when the main
            // process has already ended, it goes.
            if(handles.isEmpty()) {
                map.remove(productId);
            } else {
                map.put(productId, handles);
            }
        }
    }
    
    /**
     * Returns {@code true} if the product is already running.
     * @param productId The product ID.
     * @return {@code true} if the product is already running.
     */
    public boolean isProcessRunning(String productId) {
        synchronized (map) {
            return map.containsKey(productId);
        }
    }
    
}

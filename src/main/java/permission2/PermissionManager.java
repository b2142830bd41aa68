package permission2;

import callback.PermissionCallback;

public class PermissionManager {
    /**
     * One instance holds the single implementation and its pending request for the whole process.
     */
    private volatile static PermissionManager instance;
    private PermissionManagerImpl impl;

    PermissionManager(PermissionManagerImpl impl) {
        this.impl = impl;
    }

    /**
     * Singleton
     *
     * @return initialized instance.
     */
    private static synchronized PermissionManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a second
        // construction.
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager(new PermissionManagerImpl());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current manager implementation
     *
     * @return manager implementation.
     */
    private PermissionManagerImpl getImpl() {
        return impl;
    }

    /**
     * Creates a request for a single permission or a group of permissions.
     *
     * @param permission permission to request.
     * @return the new request for method chaining.
     */
    public static PermissionRequest request(String... permission) {
        PermissionManager permissionManager = PermissionManager.getInstance();
        // Each call returns a fresh request; nothing is sent until launch is called on it.
        return permissionManager.getImpl().createRequest().setPermissions(permission);
    }

    /**
     * Registers the callback that receives permission results.
     *
     * @param callback callback created by {@link PermissionCallback.Factory}.
     * @return this instance for method chaining
     */
    public static PermissionManager register(PermissionCallback callback) {
        PermissionManager permissionManager = PermissionManager.getInstance();
        // Throws IllegalArgumentException unless the callback is a PermissionResultForwarder.
        permissionManager.getImpl().registerCallback(callback);
        return permissionManager;
    }
}

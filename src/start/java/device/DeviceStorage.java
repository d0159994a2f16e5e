/*
 * Makes storage queries answer from the real disk.
 */
package device;

import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.UUID;

/**
 * The device's storage: free space answered from the file system that holds the app's cache.
 */
@Implements(StorageManager.class)
public class DeviceStorage extends ShadowStorageManager {
    @Implementation
    protected UUID getUuidForPath(File path) {
        // Every path is on the one default volume.
        return StorageManager.UUID_DEFAULT;
    }

    @Implementation
    protected long getAllocatableBytes(UUID storageUuid) {
        // The free space of the real file system that holds the cache directory.
        return RuntimeEnvironment.getApplication().getCacheDir().getUsableSpace();
    }

    /**
     * Does nothing, so a requested allocation never fails and reserves no space.
     */
    @Implementation
    protected void allocateBytes(UUID storageUuid, long bytes) {
    }
}

package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.MemoryCache;

// Stores nothing; every resource handed to put is passed straight to the removal listener.
public class PassThroughResourceCache implements MemoryCache {
    private MemoryCache.ResourceRemovedListener callback;

    @Override
    public void trimMemory(int i) {
    }

    @Override
    public void clearMemory() {
    }

    @Override
    public void setSizeMultiplier(float factor) {
    }

    @Override
    public long getCurrentSize() {
        // Size and max size are always zero because nothing is ever held.
        return 0L;
    }

    @Override
    public long getMaxSize() {
        return 0L;
    }

    @Override
    @Nullable
    public Resource<?> put(@NonNull Key key, @Nullable Resource<?> resource) {
        if (resource != null) {
            // setResourceRemovedListener must run before any non-null put, or this call throws
            // NullPointerException.
            this.callback.onResourceRemoved(resource);
            // Always null, since nothing is stored and so nothing can be displaced.
            return null;
        }
        return null;
    }

    @Override
    public void setResourceRemovedListener(@NonNull MemoryCache.ResourceRemovedListener callback) {
        this.callback = callback;
    }

    @Override
    @Nullable
    public Resource<?> remove(@NonNull Key key) {
        return null;
    }
}

package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// Stores nothing; every resource handed to put is passed straight to the removal listener.
public class PassThroughResourceCache implements ResourceCache {
    private ResourceCache.RemovalListener callback;

    @Override
    public void trim(int i) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void setSizeFactor(float factor) {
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
    public ResourceHandle<?> put(@NonNull CacheKey key, @Nullable ResourceHandle<?> resource) {
        if (resource != null) {
            // setRemovalListener must run before any non-null put, or this call throws
            // NullPointerException.
            this.callback.onRemoved(resource);
            // Always null, since nothing is stored and so nothing can be displaced.
            return null;
        }
        return null;
    }

    @Override
    public void setRemovalListener(@NonNull ResourceCache.RemovalListener callback) {
        this.callback = callback;
    }

    @Override
    @Nullable
    public ResourceHandle<?> remove(@NonNull CacheKey key) {
        return null;
    }
}

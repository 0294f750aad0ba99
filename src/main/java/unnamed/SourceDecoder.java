package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * handles reports whether this decoder accepts the source with the given options.
 */
public interface SourceDecoder<T, Z> {
    @Nullable
    ResourceHandle<Z> decode(@NonNull T source, int width, int height, @NonNull OptionSet options) throws IOException;

    boolean handles(@NonNull T source, @NonNull OptionSet options) throws IOException;
}

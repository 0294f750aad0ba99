/*
 * Contract for decoding a source into a Glide Resource at a requested width and height; handles
 * reports whether the source and options are accepted.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface SourceDecoder<T, Z> {
    @Nullable
    Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options) throws IOException;

    boolean handles(@NonNull T source, @NonNull Options options) throws IOException;
}

/*
 * Declares a Glide encoder for decoded resources that also reports, for a given set of options,
 * which encode strategy applies.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface Converter<T> extends Encoder<Resource<T>> {
    /**
     * Must return a non-null strategy, chosen per call from the options passed in.
     */
    @NonNull
    EncodeStrategy convert(@NonNull Options input);
}

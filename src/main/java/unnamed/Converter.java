package unnamed;

import androidx.annotation.NonNull;

/**
 * Implementations take a non-null input and must return a non-null result.
 */
public interface Converter<T> extends Lc<Xw<T>> {
    @NonNull
    Jc convert(@NonNull Br input);
}

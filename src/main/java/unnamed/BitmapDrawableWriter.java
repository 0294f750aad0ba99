package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import java.io.File;

public class BitmapDrawableWriter implements Converter<BitmapDrawable> {
    private final Converter<Bitmap> bitmapEncoder;
    private final BitmapRecycler bitmapPool;

    public BitmapDrawableWriter(BitmapRecycler pool, Converter<Bitmap> encoder) {
        this.bitmapPool = pool;
        this.bitmapEncoder = encoder;
    }

    @Override
    @NonNull
    public StorageStrategy convert(@NonNull OptionSet options) {
        // The storage strategy comes from the bitmap encoder for the same options.
        return this.bitmapEncoder.convert(options);
    }

    // Writes the drawable's bitmap through the bitmap encoder.
    @Override
    public boolean write(@NonNull ResourceHandle<BitmapDrawable> resource, @NonNull File file, @NonNull OptionSet options) {
        // Only the drawable's bitmap is written, wrapped with the pool so the bitmap encoder
        // receives a bitmap handle.
        return this.bitmapEncoder.write(new PooledBitmap(resource.get().getBitmap(), this.bitmapPool), file, options);
    }
}

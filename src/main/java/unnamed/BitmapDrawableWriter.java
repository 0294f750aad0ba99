package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.File;

public class BitmapDrawableWriter implements Converter<BitmapDrawable> {
    private final Converter<Bitmap> bitmapEncoder;
    private final BitmapPool bitmapPool;

    public BitmapDrawableWriter(BitmapPool pool, Converter<Bitmap> encoder) {
        this.bitmapPool = pool;
        this.bitmapEncoder = encoder;
    }

    @Override
    @NonNull
    public EncodeStrategy convert(@NonNull Options options) {
        // The encode strategy comes from the bitmap encoder for the same options.
        return this.bitmapEncoder.convert(options);
    }

    // Writes the drawable's bitmap through the bitmap encoder.
    @Override
    public boolean encode(@NonNull Resource<BitmapDrawable> resource, @NonNull File file, @NonNull Options options) {
        // Only the drawable's bitmap is written, wrapped with the pool so the bitmap encoder
        // receives a bitmap resource.
        return this.bitmapEncoder.encode(new BitmapResource(resource.get().getBitmap(), this.bitmapPool), file, options);
    }
}

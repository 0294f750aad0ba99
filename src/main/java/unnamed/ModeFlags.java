/*
 * A source-retained annotation, restricted to its library group, that holds two int mode
 * constants, zero and one.
 */
package unnamed;

import androidx.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public @interface ModeFlags {
    int MODE_ZERO  = 0x00;
    int MODE_ONE = 0x01;
}

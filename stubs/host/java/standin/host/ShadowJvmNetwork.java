package standin.host;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The Robolectric host's part of {@link Network}: its own openConnection fails on the JVM, so this
 * shadow opens the URL through the JVM's network stack.
 */
@Implements(Network.class)
public class ShadowJvmNetwork extends ShadowNetwork {

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}

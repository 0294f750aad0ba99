/*
 * Combines a coroutine scope with a send channel and exposes a send channel through channel(); a
 * nested static holder carries the deprecated offer call.
 */
package unnamed;

import kotlin.Deprecated;
import kotlin.DeprecationLevel;
import kotlin.ReplaceWith;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;

public interface SendPort<E> extends CoroutineScope, SendChannel<E> {
    /**
     * Never null; callers may send through this or through the port itself.
     */
    @NotNull
    SendChannel<E> channel();

    final class DefaultImpls {
        // Static form of the deprecated offer call.
        @Deprecated(
                message = "Deprecated in the favour of 'trySend' method",
                level = DeprecationLevel.ERROR,
                replaceWith = @ReplaceWith(expression = "trySend(element).isSuccess", imports = {})
        )
        public static <E> boolean offer(@NotNull SendPort<? super E> sendPort, E element) {
            // Passes the port itself as the channel to SendChannel's static default body, so the
            // result comes from that shared code.
            return SendChannel.DefaultImpls.offer(sendPort, element);
        }
    }
}

package unnamed;

public interface SendPort<E> extends Y8, My<E> {
    @Cq
    My<E> channel();

    /**
     * This holder exposes offer as a static method that takes the port as an explicit argument.
     */
    final class DefaultImpls {
        // Static form of the deprecated offer call.
        @Da(
                message = "Deprecated in the favour of 'trySend' method",
                level = Fa.ERROR,
                replaceWith = @ww(expression = "trySend(element).isSuccess", imports = {})
        )
        public static <E> boolean offer(@Cq SendPort<? super E> sendPort, E element) {
            // It delegates unchanged with the same port and element and returns that call's
            // boolean result.
            return My.a.c(sendPort, element);
        }
    }
}

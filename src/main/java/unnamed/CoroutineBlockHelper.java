package unnamed;

public final class CoroutineBlockHelper {
    // Unchecked cast of the block to its plain continuation form
    @SinceVersion(version = "1.2")
    @InlineOnlyMarker
    private static final <R> SingleArgFunction<CoroutineContinuation<? super R>, Object> asContinuationBlock(SingleArgFunction<? super CoroutineContinuation<? super R>, ? extends Object> block) {
        Preconditions.checkNotNullParameter(block, "block");
        // The same object is returned; only the static type is widened, without any runtime check.
        return (SingleArgFunction<CoroutineContinuation<? super R>, Object>) block;
    }
}

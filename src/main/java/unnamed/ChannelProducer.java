/*
 * Runs a producer block into a shared broadcast channel, but lazily: the constructor only creates
 * the block's continuation without starting it, and onStarted launches it as a cancellable
 * coroutine.
 */
package unnamed;

final class ChannelProducer<E> extends BroadcastProducer<E> {
    @NonNullable
    private final ResumeCallback<UnitValue> continuation;

    public ChannelProducer(@NonNullable ExecutionContext context, @NonNullable SharedChannel<E> channel, @NonNullable TwoArgFunction<? super ProducingScope<? super E>, ? super ResumeCallback<? super UnitValue>, ? extends Object> block) {
        super(context, channel, false);
        this.continuation = CoroutineBuilders.createUnintercepted(block, this, this);
    }

    // The producer block only runs once the coroutine is started.
    @Override
    protected void onStarted() {
        CoroutineStarter.startCancellable(this.continuation, this);
    }

    @Override
    @NonNullable
    public ReceivingChannel<E> subscribe() {
        // The subscription is taken before start, so it already exists when the block begins
        // running.
        ReceivingChannel<E> subscription = getChannel().subscribe();
        start();
        return subscription;
    }
}

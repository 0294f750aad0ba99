/*
 * Queues each posted event with its subscription and submits itself to the dispatcher's executor
 * once per post. Each run takes one queued entry and delivers it.
 */
package unnamed;

class EventPoster implements Runnable {
    private final EventDispatcher bus;
    private final PendingQueue pending;

    EventPoster(EventDispatcher eventDispatcher) {
        this.bus = eventDispatcher;
        this.pending = new PendingQueue();
    }

    public void post(SubscriberEntry subscription, Object event) {
        PendingEvent pendingEvent = PendingEvent.obtain(subscription, event);
        this.pending.enqueue(pendingEvent);
        this.bus.getExecutor().execute(this);
    }

    @Override
    public void run() {
        PendingEvent pendingEvent = this.pending.poll();
        if (pendingEvent != null) {
            this.bus.deliver(pendingEvent);
            return;
        }
        // An empty queue means run executed more times than post queued entries, which is reported
        // as an error.
        throw new IllegalStateException("No pending post available");
    }
}

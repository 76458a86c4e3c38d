package com.dalrevo.messaging.api;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import java8.util.concurrent.CompletableFuture;

/**
 * The answer to a request: the first message of the session that the selector accepts. The
 * future listens from its creation, so it must be made before the request is sent. It fails with
 * an IOException when the session closes first; cancelling it stops the listening.
 */
public class MessageFuture implements Future<Object> {
    private final MessageSession session;
    private final CompletableFuture<Object> response = new CompletableFuture<>();
    /**
     * Removes itself before completing, so only the first accepted message becomes the answer.
     * cancelled makes get throw an ExecutionException that wraps the IOException.
     */
    private final MessageListener listener = new MessageListener() {
        @Override
        public void messageReceived(MessageEvent event) {
            session.removeListener(this);
            response.complete(event.getMessage());
        }

        @Override
        public void cancelled() {
            response.completeExceptionally(new IOException("Session closed before the response came"));
        }
    };

    public MessageFuture(MessageSession session, MessageSelector responseSelector) {
        // Set before the listener is added, since a message may arrive, and read this field, as
        // soon as it is registered.
        this.session = session;
        session.addListener(listener, responseSelector);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The listener is removed first so that no late message completes the future; cancel
        // returns false if the answer already came.
        session.removeListener(listener);
        return response.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return response.isCancelled();
    }

    @Override
    public boolean isDone() {
        return response.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return response.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return response.get(timeout, unit);
    }
}

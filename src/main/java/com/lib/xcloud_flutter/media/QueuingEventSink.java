package com.lib.xcloud_flutter.media;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Holds events until a delegate is set, then forwards them in order; with the delegate set to null
 * it holds them again. Nothing is taken after the end of the stream.
 */
public class QueuingEventSink implements EventChannel.EventSink {
    private EventChannel.EventSink delegate;
    private final List<Consumer<EventChannel.EventSink>> queue = new ArrayList<>();
    private boolean done = false;

    public void setDelegate(EventChannel.EventSink delegate) {
        this.delegate = delegate;
        flush();
    }

    @Override
    public void success(Object event) {
        enqueue(sink -> sink.success(event));
    }

    @Override
    public void error(String code, String message, Object details) {
        enqueue(sink -> sink.error(code, message, details));
    }

    @Override
    public void endOfStream() {
        enqueue(EventChannel.EventSink::endOfStream);
        done = true;
    }

    private void enqueue(Consumer<EventChannel.EventSink> event) {
        if (!done) {
            queue.add(event);
            flush();
        }
    }

    private void flush() {
        if (delegate != null) {
            for (Consumer<EventChannel.EventSink> event : queue) {
                event.accept(delegate);
            }
            queue.clear();
        }
    }
}

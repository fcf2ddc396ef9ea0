package com.lib.xcloud_flutter.manager;

import com.lib.xcloud_flutter.model.ThumbnailDownload;

import java.util.LinkedList;

/**
 * Thumbnails download one at a time: the head of the queue runs, next() drops it and starts the new head.
 */
public class ThumbDownloadManager {
    private final LinkedList<ThumbnailDownload> queue = new LinkedList<>();

    public void add(ThumbnailDownload model) {
        queue.add(model);
    }

    public int getLength() {
        return queue.size();
    }

    public void run() {
        if (!queue.isEmpty()) {
            queue.peek().execute();
        }
    }

    public void next() {
        queue.poll();
        run();
    }

    public ThumbnailDownload getCurrModel() {
        return queue.peek();
    }
}

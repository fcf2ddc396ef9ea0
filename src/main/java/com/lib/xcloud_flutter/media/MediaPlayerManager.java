/*
 * Routes the media player calls from Dart to native players. create builds one player of the kind
 * mediaType names, keeps it in a list and registers its surface view factory under a view type
 * built from its play handle. The other calls look the player up in that list by the handle in
 * their message, so they need a handle from an earlier create that has not been disposed.
 */
package com.lib.xcloud_flutter.media;

import com.lib.xcloud_flutter.media.player.CardMediaPlayer;
import com.lib.xcloud_flutter.media.player.CloudMediaPlayer;
import com.lib.xcloud_flutter.media.player.PreviewMediaPlayer;
import com.lib.xcloud_flutter.pigeon.MediaPlayerGen;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the players: builds one per create (0 live preview, 1 SD card playback, 2 cloud playback),
 * registers its surface view as "xcloud.sdk/surface_view" + the play handle, and finds it again by
 * the play handle Dart sends.
 */
public class MediaPlayerManager implements MediaPlayerGen.MediaPlayerApiHost {
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final List<BaseMediaPlayer<?>> players = new ArrayList<>();

    public MediaPlayerManager(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    @Override
    public Long create(MediaPlayerGen.CreateMessage message) {
        // Made first and handed to the player's create, then registered for the view type, so the
        // player and Flutter share one view.
        SurfaceViewFactory factory = new SurfaceViewFactory(binding.getApplicationContext());
        BaseMediaPlayer<?> player;
        int playHandle;
        // A null mediaType, or one beyond int range, throws here; the channel handler replies it
        // to Dart as a wrapped error.
        switch (Math.toIntExact(message.getMediaType())) {
            case 0: {
                PreviewMediaPlayer preview = new PreviewMediaPlayer(binding);
                playHandle = preview.create(new PreviewMediaPlayer.PreviewCreateMessage(message), factory);
                player = preview;
                break;
            }
            case 1: {
                CardMediaPlayer card = new CardMediaPlayer(binding);
                playHandle = card.create(new CardMediaPlayer.CardCreateMessage(message), factory);
                player = card;
                break;
            }
            case 2: {
                CloudMediaPlayer cloud = new CloudMediaPlayer(binding);
                playHandle = cloud.create(new CloudMediaPlayer.CloudCreateMessage(message), factory);
                player = cloud;
                break;
            }
            // For an unknown kind such as 3, nothing is stored and no view type is registered.
            default:
                throw new IllegalArgumentException("mediaType " + message.getMediaType());
        }
        players.add(player);
        // Handle 7 gives the view type "xcloud.sdk/surface_view7".
        binding.getPlatformViewRegistry().registerViewFactory("xcloud.sdk/surface_view" + playHandle, factory);
        return (long) playHandle;
    }

    @Override
    public Long restart(MediaPlayerGen.SurfaceMessage message, String beginTime) {
        return (long) find(message).restart(message, beginTime);
    }

    @Override
    public Long stop(MediaPlayerGen.SurfaceMessage message) {
        return (long) find(message).stop(message);
    }

    @Override
    public void seekTo(MediaPlayerGen.SurfaceMessage message, Long time) {
        // The time is narrowed to int, so a value beyond int range throws ArithmeticException
        // before the player is touched.
        find(message).seekTo(Math.toIntExact(time));
    }

    @Override
    public void dispose(MediaPlayerGen.SurfaceMessage message) {
        BaseMediaPlayer<?> player = find(message);
        // The player is disposed before it is removed, so if dispose throws the player stays
        // listed.
        player.dispose();
        players.remove(player);
    }

    /**
     * Scans the list in creation order and returns the first player whose handle matches; if none
     * matches it throws IllegalArgumentException.
     */
    private BaseMediaPlayer<?> find(MediaPlayerGen.SurfaceMessage message) {
        for (BaseMediaPlayer<?> player : players) {
            if (player.playHandle == message.getPlayHandle()) {
                return player;
            }
        }
        throw new IllegalArgumentException("no player with playHandle " + message.getPlayHandle());
    }
}

// Written by hand in the shape of Pigeon's Java output for the plug-in's Dart API (no Dart here to
// generate it from): the media players' host API; its channels are registered through XCloudAPIGen.register.
package com.lib.xcloud_flutter.pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Message types, codec and host interface for the media players; the unchecked suppression covers
 * the casts of the decoded argument lists.
 */
@SuppressWarnings({"unused", "unchecked"})
public class MediaPlayerGen {

    /** Generated class from Pigeon that represents data sent in messages. */
    public static final class CreateMessage {
        /**
         * Picks the player kind in MediaPlayerManager.create: 0, 1 or 2.
         */
        private Long mediaType;
        private String message;

        public @Nullable Long getMediaType() {
            return mediaType;
        }

        public @Nullable String getMessage() {
            return message;
        }

        public static final class Builder {
            /**
             * Setters fill this one instance and build returns it, so a setter called after build
             * still changes the built message.
             */
            private final CreateMessage pigeonReturn = new CreateMessage();

            public @NonNull Builder setMediaType(@Nullable Long setterArg) {
                pigeonReturn.mediaType = setterArg;
                return this;
            }

            public @NonNull Builder setMessage(@Nullable String setterArg) {
                pigeonReturn.message = setterArg;
                return this;
            }

            public @NonNull CreateMessage build() {
                return pigeonReturn;
            }
        }

        @NonNull
        ArrayList<Object> toList() {
            // The list order is the wire order that fromList reads back: mediaType at index 0,
            // message at index 1.
            return new ArrayList<>(Arrays.asList(mediaType, message));
        }

        static @NonNull CreateMessage fromList(@NonNull List<Object> list) {
            CreateMessage pigeonResult = new CreateMessage();
            // n widens the decoded number to Long, so an Integer from the wire becomes a Long and
            // null stays null.
            pigeonResult.mediaType = XCloudAPIGen.n(list, 0);
            pigeonResult.message = (String) list.get(1);
            return pigeonResult;
        }
    }

    /** Generated class from Pigeon that represents data sent in messages. */
    public static final class SurfaceMessage {
        /**
         * The handle that create returned; MediaPlayerManager finds the player with it.
         */
        private Long playHandle;

        public @Nullable Long getPlayHandle() {
            return playHandle;
        }

        public static final class Builder {
            private final SurfaceMessage pigeonReturn = new SurfaceMessage();

            public @NonNull Builder setPlayHandle(@Nullable Long setterArg) {
                pigeonReturn.playHandle = setterArg;
                return this;
            }

            public @NonNull SurfaceMessage build() {
                return pigeonReturn;
            }
        }

        @NonNull
        ArrayList<Object> toList() {
            return new ArrayList<>(Arrays.asList(playHandle));
        }

        static @NonNull SurfaceMessage fromList(@NonNull List<Object> list) {
            SurfaceMessage pigeonResult = new SurfaceMessage();
            pigeonResult.playHandle = XCloudAPIGen.n(list, 0);
            return pigeonResult;
        }
    }

    // Writes each message type as a tag byte followed by its field list: 129 for CreateMessage and
    // 130 for SurfaceMessage. Every other value and tag falls through to the standard codec. The
    // Dart side must use the same tags.
    private static class PigeonCodec extends StandardMessageCodec {
        public static final PigeonCodec INSTANCE = new PigeonCodec();

        @Override
        protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
            switch (type) {
                case (byte) 129:
                    return CreateMessage.fromList((List<Object>) readValue(buffer));
                case (byte) 130:
                    return SurfaceMessage.fromList((List<Object>) readValue(buffer));
                default:
                    return super.readValueOfType(type, buffer);
            }
        }

        @Override
        protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
            if (value instanceof CreateMessage) {
                // The field list goes back through this same writeValue, which passes a plain list
                // on to the standard encoding.
                stream.write(129);
                writeValue(stream, ((CreateMessage) value).toList());
            } else if (value instanceof SurfaceMessage) {
                stream.write(130);
                writeValue(stream, ((SurfaceMessage) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    // Replies with a one-element list holding the call's return value, or [null] for void methods;
    // a throw is replied as a wrapped error by register.
    private static void sync(BinaryMessenger messenger, Object api, String name, XCloudAPIGen.SyncCall call) {
        XCloudAPIGen.register(messenger, PigeonCodec.INSTANCE, api, name, (args, reply) -> reply.reply(Collections.singletonList(call.call(args))));
    }

    public interface MediaPlayerApiHost {
        @NonNull Long create(@NonNull CreateMessage message);

        @NonNull Long restart(@NonNull SurfaceMessage message, @Nullable String beginTime);

        @NonNull Long stop(@NonNull SurfaceMessage message);

        void seekTo(@NonNull SurfaceMessage message, @NonNull Long time);

        void dispose(@NonNull SurfaceMessage message);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        /**
         * Registers one channel per method, named "dev.flutter.pigeon.MediaPlayerApiHost." plus
         * the method. With a null api each handler is cleared, so these lambdas never run on a
         * null api.
         */
        static void setup(@NonNull BinaryMessenger m, @Nullable MediaPlayerApiHost api) {
            // create's play handle is replied as [handle].
            sync(m, api, "MediaPlayerApiHost.create", a -> api.create((CreateMessage) a.get(0)));
            // beginTime at index 1 is nullable and is passed on as it is, null included.
            sync(m, api, "MediaPlayerApiHost.restart", a -> api.restart((SurfaceMessage) a.get(0), (String) a.get(1)));
            sync(m, api, "MediaPlayerApiHost.stop", a -> api.stop((SurfaceMessage) a.get(0)));
            sync(m, api, "MediaPlayerApiHost.seekTo", a -> {
                // The time goes through n, so a small Dart int, which decodes as an Integer,
                // arrives as a Long.
                api.seekTo((SurfaceMessage) a.get(0), XCloudAPIGen.n(a, 1));
                return null;
            });
            sync(m, api, "MediaPlayerApiHost.dispose", a -> {
                api.dispose((SurfaceMessage) a.get(0));
                return null;
            });
        }
    }
}

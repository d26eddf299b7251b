/*
 * Stand-in for the phone's media system. Its media store (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
 * lists the .wav files of one folder, named "Artist - Title.wav", under content URIs that a player
 * can be handed; Robolectric's players take each song's duration from its WAV header and, as a
 * phone's do, go to the error state when called in a state that does not allow the call; and the
 * samples of the song a player is playing, at its position, feed ShadowPhoneVisualizer.
 */
package com.misano.yaoyaoyi.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneMedia {
    private static final List<File> songs = new ArrayList<>();
    private static final List<MediaPlayer> players = new ArrayList<>();
    private static final Map<File, Wav> parsed = new HashMap<>();

    /** Serves the .wav files of folder from now on. */
    public static void install(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".wav"));
        Arrays.sort(files);
        songs.clear();
        songs.addAll(Arrays.asList(files));
        players.clear();
        Robolectric.setupContentProvider(SongsProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            for (int i = 0; i < songs.size(); i++) {
                if (DataSource.toDataSource(uri(i).toString()).equals(dataSource)) {
                    return new ShadowMediaPlayer.MediaInfo(wav(songs.get(i)).durationMs(), 0);
                }
            }
            return null;
        });
    }

    public static Uri uri(int index) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, index + 1);
    }

    private static File file(Uri uri) {
        int index = (int) ContentUris.parseId(uri) - 1;
        return index >= 0 && index < songs.size() ? songs.get(index) : null;
    }

    /** Each song is parsed once. */
    private static Wav wav(File file) {
        return parsed.computeIfAbsent(file, Wav::read);
    }

    /** The song of the last created player that is playing, or null. */
    static Wav playing() {
        for (int i = players.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer shadow = org.robolectric.Shadows.shadowOf(players.get(i));
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED && shadow.getSourceUri() != null) {
                File file = file(shadow.getSourceUri());
                if (file != null) {
                    Wav wav = wav(file);
                    wav.positionMs = players.get(i).getCurrentPosition();
                    return wav;
                }
            }
        }
        return null;
    }

    /** 16-bit PCM WAV samples of the first channel. */
    static class Wav {
        int sampleRate;
        short[] samples;
        int positionMs;

        static Wav read(File file) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                Wav wav = new Wav();
                int channels = 1;
                int offset = 12;
                while (offset + 8 <= bytes.length) {
                    String id = new String(bytes, offset, 4, "US-ASCII");
                    int size = buffer.getInt(offset + 4);
                    if (id.equals("fmt ")) {
                        channels = buffer.getShort(offset + 10);
                        wav.sampleRate = buffer.getInt(offset + 12);
                    } else if (id.equals("data")) {
                        wav.samples = new short[size / 2 / channels];
                        for (int i = 0; i < wav.samples.length; i++) {
                            wav.samples[i] = buffer.getShort(offset + 8 + i * 2 * channels);
                        }
                    }
                    offset += 8 + size + (size & 1);
                }
                return wav;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        int durationMs() {
            return (int) (samples.length * 1000L / sampleRate);
        }

        /** Sample at the player's position plus offset, 0 past the end. */
        short sample(int offset) {
            int index = (int) ((long) positionMs * sampleRate / 1000) + offset;
            return index < samples.length ? samples[index] : 0;
        }
    }

    public static class SongsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // In this stub the URI, projection, selection, its arguments and the sort order are
            // all ignored, so every query returns the ID, title and artist of every song in folder
            // order, unlike the real media store, which filters, projects and sorts as asked.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST});
            for (int i = 0; i < songs.size(); i++) {
                String name = songs.get(i).getName().replaceFirst("\\.wav$", "");
                String[] parts = name.split(" - ", 2);
                cursor.addRow(new Object[]{i + 1, parts.length > 1 ? parts[1] : name, parts.length > 1 ? parts[0] : "<unknown>"});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = file(uri);
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // In this stub every URI gets this one type, whereas the real media store gives a
            // collection URI a directory type rather than a file's MIME type.
            return "audio/x-wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing in this stub: insert gives null, and delete and update report
            // no rows, where the real media store changes its records.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

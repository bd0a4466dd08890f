/*
 * Wraps MMAPI Players for sounds whose bytes are buffered from JAR resources, with one shared
 * current sound. play stops the previous current sound and closes its player if it belongs to
 * another sound. It then creates this sound's player from the buffer when needed, prefetches it,
 * sets the volume and restarts it from time zero. Static state holds the current sound, a mute
 * flag and a pause depth, which stopCurrent, pauseAll and setMuted act on. As a PlayerListener,
 * each instance updates a shared ended flag and passes end of media to its EndListener.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements PlayerListener {

    /**
     * This level, from 0 to 100, is set through VolumeControl when a player is first prefetched.
     */
    public static int defaultVolume = 20;

    public EndListener endListener;
    public volatile Player player;
    private VolumeControl volumeControl;
    public String mimeType;
    public String resourceName;
    public ByteArrayInputStream stream;
    /**
     * The loop count from the last play, where 0 means endless looping.
     */
    public int loopCount;
    public static SoundPlayer current;
    public static boolean muted;
    /**
     * Counts pauseAll calls; while it is above zero, stopCurrent skips rewinding and setMuted only
     * records the flag.
     */
    public static int pauseDepth;
    public static boolean enabled = true;
    public static boolean ready = false;
    public static boolean replayPending = false;
    private static boolean ended = false;

    // Factory methods
    public static SoundPlayer loadSound(String resourceName) throws IOException {
        return loadSound(resourceName, null);
    }

    public static SoundPlayer loadSound(String resourceName, String mimeType)
            throws IOException {
        SoundPlayer s = new SoundPlayer();
        // MIDI is the default when no MIME type is given.
        s.mimeType = mimeType == null ? "audio/midi" : mimeType;
        try {
            s.resourceName = resourceName;
            // Read failures are swallowed and leave stream null; play's later stream.reset then
            // throws inside play's catch, so this sound stays silent.
            s.stream = SaveStore.readResourceBytes(resourceName);
        } catch (Throwable t) {

        }

        return s;
    }

    public void play(int loopCount) {

        try {
            // Stop and close previous sound
            if (!muted) {

                if (current != null && current.player != null) {
                    if (current.player.getState() == Player.STARTED) {
                        current.player.stop();
                    }
                    // The same sound keeps its player, so replaying it only rewinds and restarts.
                    if (current != this) {
                        current.player.close();
                        current.player = null;
                    }
                }

                // Load or create this sound

                if (player == null) {
                    if (mimeType.equals("video/3gpp")
                            || mimeType.equals("audio/3gpp")) {
                        // First try the given MIME type
                        stream.reset();
                        try {
                            player = Manager.createPlayer(stream, mimeType);
                        } catch (MediaException me) {
                            // Then try the other 3GPP variant
                            mimeType = mimeType.equals("video/3gpp") ? "audio/3gpp"
                                    : "video/3gpp";
                            stream.reset();
                            player = Manager.createPlayer(stream, mimeType);
                        }

                        // 3GPP players are realized here; other types reach prefetch below without
                        // this step.
                        player.realize();

                        player.addPlayerListener(this);
                    } else {
                        stream.reset();
                        player = Manager.createPlayer(stream, mimeType);
                        player.addPlayerListener(this);
                    }
                }

                // Rewind and go!

                if (player != null) {

                    // Only a player that has not been prefetched is prefetched, and only then is
                    // its volume control looked up and the level applied.
                    if (player.getState() < Player.PREFETCHED) {
                        player.prefetch();

                        try {
                            volumeControl = (VolumeControl) ((Controllable)player).getControl(
                                    "javax.microedition.media.control.VolumeControl");
                        }
                        catch (Exception ex) {
                            volumeControl = null;
                        }
                        applyVolume();
                    }

                    player.setMediaTime(0);

                    // MMAPI uses -1 for endless looping, so play(0) loops forever and play(2)
                    // plays twice.
                    player.setLoopCount(loopCount == 0 ? -1 : loopCount);
                    player.start();
                }
            }

        } catch (Throwable t) {
        }

        current = this;
        this.loopCount = loopCount;
    }

    public static void stopCurrent() {


        if (current != null) {

            try {
                if (current.player != null) {
                    if (current.player.getState() == Player.STARTED) {
                        current.player.stop();

                        if (pauseDepth == 0) {
                            current.player.setMediaTime(0);
                        }
                    }

                    // The player is closed and dropped in every successful path, so the next play
                    // must create a new one.
                    current.player.close();
                    current.player = null;
                }
            } catch (Throwable t) {
                // On failure the player reference is dropped all the same.
                current.player = null;
            }

            current = null;
        }
    }

    public static void setMuted(boolean muted) {


        // Abort if state is the same
        if (SoundPlayer.muted == muted)
            return;

        SoundPlayer.muted = muted;

        // Don't do anything if we're currently paused.
        if (pauseDepth != 0)
            return;
        try {
            if (current != null) {
                // Muting closes the current player but keeps current, so unmuting can rebuild it.
                if (muted) {

                    if (current.player.getState() == Player.STARTED) {
                        current.player.stop();
                    }

                    current.player.close();
                    current.player = null;
                } else {
                    if (current.player != null) {
                        // Re-prefetch sound if needed
                        if (current.player.getState() < Player.PREFETCHED) {
                            current.player.prefetch();
                        }

                        current.player.setLoopCount(current.loopCount == 0 ? -1
                                : current.loopCount);
                        current.player.start();

                    } else if (current.loopCount == 0 && replayPending) {
                        current.play(current.loopCount);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    // Stops the current sound but keeps it as the current one.
    public static void pauseAll() {


        pauseDepth++;

        if (current != null) {
            // stopCurrent clears current, so it is restored here to keep the paused sound as the
            // current one.
            SoundPlayer previous = current;
            stopCurrent();
            current = previous;
        }

    }

    public static void setEnabled(boolean flag) {

        enabled = flag;

    }

    // PlayerListener implementation
    public void playerUpdate(Player player, String event, Object eventData) {
        // ended becomes true on start and false on stop; at end of media it is true only for an
        // endless sound.
        if (event == PlayerListener.END_OF_MEDIA) {
            if (loopCount == 0) {
                setEnded(true);
            } else {
                setEnded(false);
            }
        }
        if (event == PlayerListener.STARTED) {
            setEnded(true);
        }
        if (event == PlayerListener.STOPPED) {
            setEnded(false);
        }

        // The listener receives the resource name of the sound that finished.
        if (event == PlayerListener.END_OF_MEDIA && endListener != null) {
            endListener.onEnd(resourceName);
        }

    }

    private void applyVolume() {
        if (volumeControl != null) {
            volumeControl.setLevel(defaultVolume);
        }

    }

    private static void setEnded(boolean flag) {
        ended = flag;
    }

    /**
     * Instances come only from loadSound.
     */
    private SoundPlayer() {
    }
}

/*
 * Plays one sound at a time through a single static MMAPI Player: MIDI tracks chosen by index from
 * the list given at construction and read from /melody/, or MP3 files chosen by name from
 * /melody/mp3/. Each play call closes the current player before creating a new one. The static
 * enabled flag stops new playback, and stopIfDisabled closes any running player once it is
 * cleared.
 */
package Jim.Engine;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
    private short trackCount;
    public static boolean enabled;
    private static Player player = null;
    private String[] tracks = null;

    public SoundPlayer(String[] tracks) {
        this.tracks = tracks;
        trackCount = (short) this.tracks.length;
        enabled = true;
    }

    public void playTrack(int index, int loops) {
        // An index past the track list or a disabled player returns without stopping the current
        // sound.
        if (index >= trackCount || !enabled)
            return;

        stop();
        InputStream in = null;
        try {
            in = this.getClass().getResourceAsStream("/melody/" + tracks[index]);
            player = Manager.createPlayer(in, "audio/midi");
            // Per MMAPI, a loop count of -1 repeats indefinitely.
            player.setLoopCount(loops);
            player.start();
        } catch (IOException ex) {
        } catch (MediaException ex) {
        }
    }
    
    public void playMp3(String file, int loops) {
        if (!enabled)
            return;

        stop();
        InputStream in = null;
        try {
            in = this.getClass().getResourceAsStream("/melody/mp3/" + file);
            player = Manager.createPlayer(in, "audio/mpeg");
            player.setLoopCount(loops);
            player.start();
        } catch (IOException ex) {
        } catch (MediaException ex) {
        }
    }

    public void stop() {
        if (player != null) {
            // Closing frees the device's audio resources; the field still refers to the closed
            // player until the next play replaces it.
            player.close();
        }
    }
    
    public void stopIfDisabled() {
        if (!enabled) {
            stop();
        }
    }
}

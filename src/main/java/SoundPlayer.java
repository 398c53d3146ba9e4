/*
 * Plays one sound resource through a Mobile Media API Player and tracks it with a numeric state: 2
 * before prepare and after stop, 3 once prepare has realized a player, 0 after a start and 1 after
 * pause. mute and unmute use the VolumeControl that prepare fetches, with no null check, so
 * prepare must succeed first. stop closes and drops the player, so a later prepare builds a fresh
 * one. playerUpdate stops a non-looping sound at end of media.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    public int state;
    private Player player;
    public String resourceName;
    private String mimeType;
    public boolean loop;
    private boolean started;
    public boolean muted = false;
    private VolumeControl volumeControl = null;

    public SoundPlayer(String resourceName, String mimeType, boolean looping) {
        this.resourceName = resourceName;
        this.mimeType = mimeType;
        this.loop = looping;
        this.state = 2;
        this.muted = false;
        this.started = false;
    }

    public final void prepare() {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), mimeType);
                player.realize();
                state = 3;
                if (loop) {
                    player.setLoopCount(-1);
                }
                player.addPlayerListener(this);
                started = false;
                volumeControl = 
                    (VolumeControl) player.getControl("VolumeControl");
            }
        } catch (Exception e) {
            player = null;
        }
    }

    public final synchronized void play() {
        if (player == null) return;
        try {
            // started lets play start a prepared sound only once; a muted sound is skipped here,
            // though resume can later start it if it loops.
            if (started || state != 3 || muted) return;
            player.start();
            volumeControl.setMute(muted);
            started = true;
            state = 0;
        } catch (Exception e) {}
    }

    public final synchronized void pause() {
        try {
            if (state != 0) return;
            player.stop();
            state = 1;
        } catch (Exception e) {}
    }

    public final synchronized void resume() {
        try {
            // && binds tighter than ||, so this starts either a looping sound that play never
            // started or a paused sound that is not muted.
            if (!started && state == 3 && loop || state == 1 && !muted) {
                player.start();
                state = 0;
            }
        } catch (Exception e) {}
    }

    public final synchronized void stop() {
        try {
            if (state == 2) return;
            started = false;
            try {
                if (player != null) {
                    player.stop();
                    player.removePlayerListener(this);
                    player.deallocate();
                    player.close();
                    player = null;
                }
            } catch (Exception e) {}
            // The inner catch lets state still reach 2 when releasing the player throws.
            state = 2;
        } catch (Exception e) {}
    }

    public final void playerUpdate(Player player, String event, Object data) {
        try {
            if ("endOfMedia".equals(event) && !loop) stop();
        } catch (Exception e) {}
    }

    public final void mute() {
        volumeControl.setMute(true);
        muted = true;
        pause();
    }

    public final void unmute() {
        volumeControl.setMute(false);
        muted = false;
        resume();
    }

    public final int isMuted() {
        return muted ? 1 : 0;
    }

}

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundPlayerTest {
    @Test
    public void statesFollowPreparePlayPauseMuteAndStop() throws Exception {
        Phone.start().hold();
        SoundPlayer music = new SoundPlayer("/menu.mid", "audio/midi", true);
        assertEquals(2, music.state);
        music.play();
        assertEquals(2, music.state);
        music.prepare();
        assertEquals(3, music.state);
        music.play();
        assertEquals(0, music.state);
        music.pause();
        assertEquals(1, music.state);
        music.resume();
        assertEquals(0, music.state);
        music.mute();
        assertEquals(1, music.isMuted());
        assertEquals(1, music.state);
        music.resume();
        assertEquals(1, music.state);
        music.unmute();
        assertEquals(0, music.state);
        // looping: the end of the tune keeps it
        music.playerUpdate(null, "endOfMedia", null);
        assertEquals(0, music.state);
        music.stop();
        assertEquals(2, music.state);
        music.resume();
        assertEquals(2, music.state);
        // a tune made to play once stops at its end
        music = new SoundPlayer("/menu.mid", "audio/midi", false);
        music.prepare();
        music.play();
        music.playerUpdate(null, "endOfMedia", null);
        assertEquals(2, music.state);
        // muted, a prepared tune does not start
        music.prepare();
        music.muted = true;
        music.play();
        assertEquals(3, music.state);
        // a tune the phone cannot play leaves no player
        SoundPlayer missing = new SoundPlayer("/menu.mid", "audio/x-none", true);
        missing.prepare();
        missing.play();
        assertEquals(2, missing.state);
    }
}

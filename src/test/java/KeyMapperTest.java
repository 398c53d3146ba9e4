/*
 * Checks that KeyMapper passes the MIDP game key codes -7 to -1, the digits, '*' and '#' through
 * unchanged, and maps any other code, on either side of those ranges, to 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {
    @Test
    public void listedCodesPassAndOthersGiveZero() {
        for (int code = -7; code <= -1; code++) {
            assertEquals(code, KeyMapper.mapKeyCode(code));
        }
        for (int code = '0'; code <= '9'; code++) {
            assertEquals(code, KeyMapper.mapKeyCode(code));
        }
        assertEquals('*', KeyMapper.mapKeyCode('*'));
        assertEquals('#', KeyMapper.mapKeyCode('#'));
        // These values sit just outside each accepted range: -8, 0, the characters before and
        // after the digits, a letter, and a large code.
        int[] others = {-8, 0, '/', ':', 'a', 1000};
        for (int code : others) {
            assertEquals(0, KeyMapper.mapKeyCode(code));
        }
    }
}

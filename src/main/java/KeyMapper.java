/**
 * Passes a fixed set of key codes through unchanged: the negative codes -7 to -1, the digit codes
 * 48 to 57, 35 and 42. mapKeyCode is static and needs no instance, and the constructor ignores its
 * canvas.
 */
public final class KeyMapper {
    public KeyMapper(GameCanvas canvas) {}

    public static int mapKeyCode(int keyCode) {
        // Any code without a case returns this 0.
        int mapped = 0;

        switch (keyCode) {
            case -7: mapped = -7; break;
            case -6: mapped = -6; break;
            case -5: mapped = -5; break;
            case -4: mapped = -4; break;
            case -3: mapped = -3; break;
            case -2: mapped = -2; break;
            case -1: mapped = -1; break;
            case 35: mapped = 35; break;  // #
            case 48: mapped = 48; break;  // 0
            case 49: mapped = 49; break;  // 1
            case 42: mapped = 42; break;  // *
            case 51: mapped = 51; break;  // 3
            case 52: mapped = 52; break;  // 4
            case 53: mapped = 53; break;  // 5
            case 54: mapped = 54; break;  // 6
            case 55: mapped = 55; break;  // 7
            case 56: mapped = 56; break;  // 8
            case 57: mapped = 57; break;  // 9
            case 50: mapped = 50; break;  // 2
        }

        return mapped;
    }
}

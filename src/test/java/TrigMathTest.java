/*
 * Checks the fixed-point sine and cosine helpers at known angles, the distance estimate, abs, and
 * the range and spread of the random helper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

public class TrigMathTest {
    @Test
    public void sineAndCosineScaleByAbout256() {
        assertEquals(0, TrigMath.mulSin(256, 0));
        // 256 times sin 90 gives 65534, just under 256×256 = 65536, which is why the scale is only
        // about 256.
        assertEquals(65534, TrigMath.mulSin(256, 90));
        assertEquals(32766, TrigMath.mulSin(256, 30));
        assertEquals(0, TrigMath.mulSin(256, 180));
        assertEquals(-65534, TrigMath.mulSin(256, 270));
        assertEquals(-65534, TrigMath.mulSin(256, -90));
        assertEquals(-32766, TrigMath.mulSin(256, 330));
        // mulCos is the same lookup 90 degrees on
        for (int angle = -360; angle <= 720; angle += 15) {
            assertEquals(TrigMath.mulSin(256, angle + 90), TrigMath.mulCos(256, angle));
        }
        assertEquals(65534, TrigMath.mulCos(256, 0));
        assertEquals(-65534, TrigMath.mulCos(256, 180));
        // the spread shot at 245 degrees steps 6 pixels to the left
        assertEquals(-6, TrigMath.mulCos(12, 245) >> 8);
    }

    @Test
    public void distanceIsTheLongerSidePlusHalfTheShorter() {
        // Sides 40 and 30 give 40 + 30/2 = 55, where the true distance is 50.
        assertEquals(55, TrigMath.approxDistance(0, 40, 0, 30));
        assertEquals(55, TrigMath.approxDistance(40, 0, 0, -30));
        assertEquals(7, TrigMath.abs(-7));
        for (int i = 0; i < 20; i++) {
            int r = TrigMath.randomInt(10);
            assertTrue(r >= 0 && r < 10);
        }
        // calls in a quick loop go on drawing, not repeat one number
        HashSet<Integer> drawn = new HashSet<Integer>();
        for (int i = 0; i < 100; i++) {
            drawn.add(TrigMath.randomInt(1000));
        }
        // More than 50 distinct values in 100 draws shows that quick repeat calls still give new
        // numbers.
        assertTrue(drawn.size() > 50);
    }
}

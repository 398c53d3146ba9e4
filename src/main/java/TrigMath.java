/*
 * Integer trigonometry for fixed-point motion, plus a distance estimate and a shared random
 * source. mulSin and mulCos multiply a length by the doubled table value and shift right 8, giving
 * about 256 times the product: mulCos(3, 0) reads entry 0, 32767, doubles it to 65534 and returns
 * 767.
 */
import java.util.Random;

final class TrigMath {
    private static short[] sineTable = {
        32767, 32762, 32747, 32722, 32687, 32642, 32587, 32523, 32448, 32364,
        32269, 32165, 32051, 31927, 31794, 31650, 31498, 31335, 31163, 30982,
        30791, 30591, 30381, 30162, 29934, 29697, 29451, 29196, 28931, 28659,
        28377, 28087, 27788, 27481, 27165, 26841, 26509, 26169, 25821, 25465,
        25101, 24729, 24350, 23964, 23570, 23170, 22762, 22347, 21925, 21497,
        21062, 20621, 20173, 19719, 19260, 18794, 18323, 17846, 17364, 16876,
        16383, 15885, 15383, 14876, 14364, 13848, 13327, 12803, 12274, 11742,
        11207, 10668, 10125, 9580, 9031, 8480, 7927, 7371, 6812, 6252,
        5690, 5125, 4560, 3993, 3425, 2855, 2285, 1714, 1143, 571,
        0
    };
    private static Random random = null;

    public TrigMath() {}

    private static int sineValue(int angle) {
        try {
            int normalized;
            int result;
            // 359910 is 999 turns plus 270, so normalized is (angle + 270) mod 360 for angles down
            // to -359910; below that the index goes negative and the catch returns 0. The table is
            // read as a cosine, so angle 0 reads entry 90 and gives 0.
            if ((normalized = (angle + 359910) % 360) >= 270) {
                result = sineTable[360 - normalized] << 1;
            } else if (normalized >= 180) {
                result = -sineTable[normalized - 180] << 1;
            } else if (normalized >= 90) {
                result = -sineTable[180 - normalized] << 1;
            } else {
                result = sineTable[normalized] << 1;
            }
            return result;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int mulSin(int length, int angle) {
        return length * sineValue(angle) >> 8;
    }

    /**
     * Cosine is the same lookup, 90 degrees on.
     */
    public static int mulCos(int length, int angle) {
        return length * sineValue(angle + 90) >> 8;
    }

    public static int abs(int value) {
        return value >= 0 ? value : -value;
    }

    public static int approxDistance(int x1, int x2, int y1, int y2) {
        int dx = abs(x1 - x2);
        int dy = abs(y1 - y2);
        int max;
        int min;
        if (dx > dy) {
            min = dy;
            max = dx;
        } else {
            min = dx;
            max = dy;
        }
        // The larger difference plus half the smaller: differences 3 and 4 give 4 + 1 = 5.
        return max + (min >> 1);
    }

    public static int randomInt(int max) {
        // The first call makes one Random seeded with the clock, and later calls go on drawing
        // from it. A max of 0 throws ArithmeticException. The remainder is taken before abs, so
        // the result stays in [0, max).
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        return abs(random.nextInt() % max);
    }
}

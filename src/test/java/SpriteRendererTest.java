import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteRendererTest {
    private static final int RED = 0xff0000, BLUE = 0x0000ff, WHITE = 0xffffff;

    @Test
    public void partsAreCentredCutToTheSheetAndTransformed() throws Exception {
        Phone p = Phone.start().hold();
        SpriteRenderer renderer = p.canvas.renderer;
        // a 10x10 sheet, red on the left half and blue on the right
        int[] rgb = new int[100];
        for (int i = 0; i < 100; i++) {
            rgb[i] = i % 10 < 5 ? 0xffff0000 : 0xff0000ff;
        }
        Image sheet = Image.createRGBImage(rgb, 10, 10, false);

        // a part is centred on its offset point
        Image screen = blank();
        int[][] parts = {{0, 0, 0, 10, 10}, {0, 0, 0, 10, 10, 4}, {0, 5, 0, 20, 10}};
        renderer.drawPartsSingle(screen.getGraphics(), sheet, parts, new int[][][] {{{0, 4, 0}}}, 0, 0, 100, 100, 1);
        assertEquals(WHITE, Phone.rgb(screen, 98, 100));
        assertEquals(RED, Phone.rgb(screen, 99, 100));
        assertEquals(BLUE, Phone.rgb(screen, 108, 100));
        assertEquals(WHITE, Phone.rgb(screen, 109, 100));

        // transform index 4 mirrors it
        screen = blank();
        renderer.drawPartsSingle(screen.getGraphics(), sheet, parts, new int[][][] {{{1, 0, 0}}}, 0, 0, 100, 100, 1);
        assertEquals(BLUE, Phone.rgb(screen, 95, 100));
        assertEquals(RED, Phone.rgb(screen, 104, 100));

        // a part past the sheet's edge is cut at it
        screen = blank();
        renderer.drawPartsSingle(screen.getGraphics(), sheet, parts, new int[][][] {{{2, 0, 0}}}, 0, 0, 100, 100, 1);
        assertEquals(BLUE, Phone.rgb(screen, 90, 100));
        assertEquals(BLUE, Phone.rgb(screen, 94, 100));
        assertEquals(WHITE, Phone.rgb(screen, 95, 100));

        // a negative origin moves to 0 and keeps the size
        screen = blank();
        Graphics g = screen.getGraphics();
        renderer.drawRegionTransformed(g, sheet, -3, 0, 10, 10, 20, 20, 0, 1);
        assertEquals(RED, Phone.rgb(screen, 20, 20));
        assertEquals(BLUE, Phone.rgb(screen, 29, 20));
        // and the clip is put back
        assertEquals(240, g.getClipWidth());

        // a quarter turn draws the 10x4 region 4 wide and 10 high, none of it cut off
        screen = blank();
        renderer.drawRegionTransformed(screen.getGraphics(), sheet, 0, 0, 10, 4, 20, 20, 5, 1);
        assertEquals(RED, Phone.rgb(screen, 21, 21));
        assertEquals(BLUE, Phone.rgb(screen, 21, 28));

        // frames come from the given set and pick the image by the part's first field
        screen = blank();
        Image blue = Image.createRGBImage(new int[] {0xff0000ff}, 1, 1, false);
        renderer.drawFramesIndexed(screen.getGraphics(), new Image[] {sheet, blue}, new int[][] {{0, 0, 0, 1, 1}, {1, 0, 0, 1, 1}},
                new int[][][][] {{{{0, 0, 0}}}, {{{1, 0, 0}}}}, 1, 0, 0, 50, 50, 1);
        assertEquals(BLUE, Phone.rgb(screen, 50, 50));
    }

    private static Image blank() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(WHITE);
        g.fillRect(0, 0, 240, 320);
        return image;
    }
}

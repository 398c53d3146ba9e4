/*
 * Draws sprites built from rectangles of source images. A parts row holds an image index, source x
 * and y, width, height and an optional transform index; a frame is a flat list of triples: part
 * index, x offset and y offset. The four draw methods differ only in whether frames carry a layer
 * level and whether parts pick their image from an array or share one. Each part is centred on its
 * offset point and passed to drawRegionTransformed, which clamps the source region, clips to the
 * drawn rectangle and calls drawRegion.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    /**
     * Left at zeros, so its code is 0, Sprite.TRANS_NONE.
     */
    private static int[] defaultTransform = new int[2];
    /**
     * The second value of each pair is the Sprite transform constant that Graphics.drawRegion
     * takes, such as TRANS_MIRROR 2 and TRANS_ROT90 5; the lookup and the remap below read only
     * that value.
     */
    private static int[] flipHorizontal = {8192, 2};
    private static int[] flipVertical = {16384, 1};
    private static int[] rotate180 = {180, 3};
    public static final int[] rotate270 = {270, 6};
    private static int[] rotate90 = {90, 5};
    /**
     * Indexed by a part's sixth field: 0 none, 1 rotate 90, 2 rotate 180, 3 rotate 270, 4
     * horizontal flip, 5 vertical flip. Indexes past 5 throw.
     */
    private static int[] transformLookup = {
        defaultTransform[1],
        rotate90[1],
        rotate180[1],
        rotate270[1],
        flipHorizontal[1],
        flipVertical[1]
    };

    public final void drawRegionTransformed(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int dstX, int dstY, int transform, int applyTransform) {
        // Every draw method in this class passes 1, so none of them reaches this remap. With -1, 0
        // becomes a mirror, 1 or 16384 a half turn, 2 or 8192 no transform, 3 or 180 a vertical
        // flip, and unlisted values pass through.
        if (applyTransform == -1) {
            switch (transform) {
                case 0:
                    transform = flipHorizontal[1];
                    break;
                case 1:
                case 16384:
                    transform = rotate180[1];
                    break;
                case 2:
                case 8192:
                    transform = 0;
                    break;
                case 3:
                case 180:
                    transform = flipVertical[1];
                    break;
                case 5:
                case 90:
                    {
                        // Codes 5 and 90 swap the source axes and size, then draw mirrored: image
                        // width 64, source 10,20 and size 16 by 8 become source 20,38 and size 8
                        // by 16.
                        int oldX = srcX;
                        srcX = srcY;
                        srcY = image.getWidth() - oldX - width;
                        int oldHeight = height;
                        height = width;
                        width = oldHeight;
                        transform = flipHorizontal[1];
                    }
                    break;
                case 6:
                case 270:
                    {
                        // Codes 6 and 270 do the same against the image height: height 64, source
                        // 10,20 and size 16 by 8 become source 36,10 and size 8 by 16.
                        int oldY = srcY;
                        srcY = srcX;
                        srcX = image.getHeight() - oldY - height;
                        int oldHeight = height;
                        height = width;
                        width = oldHeight;
                        transform = flipHorizontal[1];
                    }
                    break;
                default:
                    break;
            }
        }
        // clamp the source region to the image bounds
        // Negative origins move to 0 with the size kept. The size is then cut so the region ends
        // at the image edge: image width 64, srcX 50 and width 20 give width 14. drawRegion rejects regions
        // outside the image.
        if (srcX < 0) srcX = 0;
        if (srcY < 0) srcY = 0;
        if (srcX + width > image.getWidth()) width = image.getWidth() - srcX;
        if (srcY + height > image.getHeight()) height = image.getHeight() - srcY;
        // The caller's clip is saved before the try, so the restore below runs whether or not
        // drawRegion throws, since the catch swallows the error.
        int clipX = graphics.getClipX(), clipY = graphics.getClipY(), clipW = graphics.getClipWidth(), clipH = graphics.getClipHeight();
        try {
            // The clip covers the drawn rectangle, height wide and width high after a quarter turn
            // (transforms 4 to 7), and the earlier clip is put back afterwards.
            graphics.setClip(dstX, dstY, (transform & 4) != 0 ? height : width, (transform & 4) != 0 ? width : height);
            graphics.drawRegion(image, srcX, srcY, width, height, transform, dstX, dstY, 0);
        } catch (Exception ex) {}
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public final void drawFramesIndexed(Graphics graphics, Image[] images, int[][] parts, int[][][][] frames, int set, int frame, int layer, int x, int y, int flags) {
        // The list is read in steps of 3, so its length must be a multiple of 3 or k + 2 runs past
        // the end.
        for (int k = 0; k < frames[set][frame][layer].length; k += 3) {
            int imageIdx = parts[frames[set][frame][layer][k]][0];
            int srcX = parts[frames[set][frame][layer][k]][1];
            int srcY = parts[frames[set][frame][layer][k]][2];
            int w = parts[frames[set][frame][layer][k]][3];
            int h = parts[frames[set][frame][layer][k]][4];
            int dx = frames[set][frame][layer][k + 1];
            int dy = frames[set][frame][layer][k + 2];
            // Offsets place the part's centre: x 100, offset 4 and width 16 give a left edge of
            // 96; w / 2 truncates for odd widths.
            int dstX = x + dx - w / 2;
            int dstY = y + dy - h / 2;
            int rotIdx = 0;
            // Rows without a sixth value use lookup index 0, no transform.
            if (parts[frames[set][frame][layer][k]].length >= 6) {
                rotIdx = parts[frames[set][frame][layer][k]][5];
            }
            int transform = transformLookup[rotIdx];
            drawRegionTransformed(graphics, images[imageIdx], srcX, srcY, w, h, dstX, dstY, transform, 1);
        }
    }

    public final void drawPartsIndexed(Graphics graphics, Image image, int[][] parts, int[][][][] frames, int set, int frame, int layer, int x, int y, int flags) {
        for (int k = 0; k < frames[set][frame][layer].length; k += 3) {
            // Column 0 of the part row is not read here; every part comes from the one image
            // given.
            int srcX = parts[frames[set][frame][layer][k]][1];
            int srcY = parts[frames[set][frame][layer][k]][2];
            int w = parts[frames[set][frame][layer][k]][3];
            int h = parts[frames[set][frame][layer][k]][4];
            int dx = frames[set][frame][layer][k + 1];
            int dy = frames[set][frame][layer][k + 2];
            int dstX = x + dx - w / 2;
            int dstY = y + dy - h / 2;
            int rotIdx = 0;
            if (parts[frames[set][frame][layer][k]].length >= 6) {
                rotIdx = parts[frames[set][frame][layer][k]][5];
            }
            drawRegionTransformed(graphics, image, srcX, srcY, w, h, dstX, dstY, transformLookup[rotIdx], 1);
        }
    }

    public final void drawPartsSingle(Graphics graphics, Image image, int[][] parts, int[][][] frames, int set, int frame, int x, int y, int flags) {
        // Like drawPartsIndexed, but frames has no layer level, so frames[set][frame] is the
        // triple list itself.
        for (int k = 0; k < frames[set][frame].length; k += 3) {
            int srcX = parts[frames[set][frame][k]][1];
            int srcY = parts[frames[set][frame][k]][2];
            int w = parts[frames[set][frame][k]][3];
            int h = parts[frames[set][frame][k]][4];
            int dstX = x + frames[set][frame][k + 1] - w / 2;
            int dstY = y + frames[set][frame][k + 2] - h / 2;
            int rotIdx = 0;
            if (parts[frames[set][frame][k]].length >= 6) {
                rotIdx = parts[frames[set][frame][k]][5];
            }
            drawRegionTransformed(graphics, image, srcX, srcY, w, h, dstX, dstY, transformLookup[rotIdx], 1);
        }
    }

    public final void drawPartsArray(Graphics graphics, Image[] images, int[][] parts, int[][][] frames, int set, int frame, int x, int y, int flags) {
        // Same as drawFramesIndexed without the layer level, taking each part's image from images
        // by column 0.
        for (int k = 0; k < frames[set][frame].length; k += 3) {
            int imageIdx = parts[frames[set][frame][k]][0];
            int srcX = parts[frames[set][frame][k]][1];
            int srcY = parts[frames[set][frame][k]][2];
            int w = parts[frames[set][frame][k]][3];
            int h = parts[frames[set][frame][k]][4];
            int dx = frames[set][frame][k + 1];
            int dy = frames[set][frame][k + 2];
            int dstX = x + dx - w / 2;
            int dstY = y + dy - h / 2;
            int rotIdx = 0;
            if (parts[frames[set][frame][k]].length >= 6) {
                rotIdx = parts[frames[set][frame][k]][5];
            }
            int transform = transformLookup[rotIdx];
            drawRegionTransformed(graphics, images[imageIdx], srcX, srcY, w, h, dstX, dstY, transform, 1);
        }
    }

 }

/*
 * Holds one image cut into frames, each a source rectangle plus an anchor offset, and draws a
 * frame so that its anchor lands on the given point. fillFrames fills the parallel per-frame
 * arrays from a table of rows, and loadSprite loads the image before doing so. The width, height
 * and offset helpers recompute a frame's size and anchor under the eight MIDP Sprite transform
 * codes, so drawFrameTransformed can keep the anchor on the point after mirroring or rotation.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public int[] srcX;
    public int[] srcY;
    public int[] regionWidth;
    public int[] regionHeight;
    public short[] offsetX;
    public short[] offsetY;
    public Image image;
    /**
     * When non-zero, drawFrame applies this transform to every frame it draws.
     */
    public int transform = 0;

    public int getWidth(int frameIndex) {
        return getWidthForTransform(frameIndex, 0);
    }

    /**
     * transform takes the MIDP Sprite transform codes 0 to 7; any other value gives the unrotated
     * width.
     */
    public int getWidthForTransform(int frameIndex, int transform) {
        int w = 0;
        // transforms 4..7 rotate by 90 degrees, so width and height swap
        switch (transform) {
            case 4:
            case 5:
            case 6:
            case 7:
                w = this.regionHeight[frameIndex];
                break;
            default:
                w = this.regionWidth[frameIndex];
                break;
        }
        return w;
    }

    public int getHeight(int frameIndex) {
        return getHeightForTransform(frameIndex, 0);
    }

    public int getHeightForTransform(int frameIndex, int transform) {
        int h = 0;
        switch (transform) {
            case 4:
            case 5:
            case 6:
            case 7:
                h = this.regionWidth[frameIndex];
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                h = this.regionHeight[frameIndex];
                break;
        }
        return h;
    }

    /**
     * Gives the anchor's x inside the transformed frame. For TRANS_MIRROR (2), a frame 20 px wide
     * with offsetX 5 has its anchor 15 px from the new left edge; codes 4 to 7 take it from the y
     * offset instead. Unknown codes give 0.
     */
    public int getOffsetX(int frameIndex, int transform) {
        int x = 0;
        switch (transform) {
            case 0:
                x = this.offsetX[frameIndex];
                break;
            case 1:
                x = this.offsetX[frameIndex];
                break;
            case 2:
                x = this.regionWidth[frameIndex] - this.offsetX[frameIndex];
                break;
            case 3:
                x = this.regionWidth[frameIndex] - this.offsetX[frameIndex];
                break;
            case 4:
                x = this.offsetY[frameIndex];
                break;
            case 5:
                x = this.regionHeight[frameIndex] - this.offsetY[frameIndex];
                break;
            case 6:
                x = this.offsetY[frameIndex];
                break;
            case 7:
                x = this.regionHeight[frameIndex] - this.offsetY[frameIndex];
                break;
        }
        return x;
    }

    /**
     * The vertical counterpart: for TRANS_ROT90 (5) the old x offset becomes the new y offset,
     * while TRANS_ROT270 (6) measures it from the other side as width minus offsetX.
     */
    public int getOffsetY(int frameIndex, int transform) {
        int y = 0;
        switch (transform) {
            case 0:
                y = this.offsetY[frameIndex];
                break;
            case 1:
                y = this.regionHeight[frameIndex] - this.offsetY[frameIndex];
                break;
            case 2:
                y = this.offsetY[frameIndex];
                break;
            case 3:
                y = this.regionHeight[frameIndex] - this.offsetY[frameIndex];
                break;
            case 4:
                y = this.offsetX[frameIndex];
                break;
            case 5:
                y = this.offsetX[frameIndex];
                break;
            case 6:
                y = this.regionWidth[frameIndex] - this.offsetX[frameIndex];
                break;
            case 7:
                y = this.regionWidth[frameIndex] - this.offsetX[frameIndex];
                break;
        }
        return y;
    }

    public void drawFrame(Graphics g, int frameIndex, int x, int y) {
        if (this.transform != 0) {
            drawFrameTransformed(g, frameIndex, x, y, this.transform);
            return;
        }
        int x2 = x - this.offsetX[frameIndex];
        int y2 = y - this.offsetY[frameIndex];
        // The region's top-left corner sits at the draw point minus the frame's anchor offset.
        g.drawRegion(this.image, this.srcX[frameIndex], this.srcY[frameIndex], this.regionWidth[frameIndex], this.regionHeight[frameIndex], 0, x2, y2, Graphics.TOP | Graphics.LEFT);
    }

    public void drawFrameTransformed(Graphics g, int frameIndex, int x, int y, int transform) {
        // Example: TRANS_MIRROR with the frame above drawn at x 100 puts the region's left edge at
        // 85.
        int x2 = x - getOffsetX(frameIndex, transform);
        int y2 = y - getOffsetY(frameIndex, transform);
        g.drawRegion(this.image, this.srcX[frameIndex], this.srcY[frameIndex], this.regionWidth[frameIndex], this.regionHeight[frameIndex], transform, x2, y2, Graphics.TOP | Graphics.LEFT);
    }

    public static SpriteSheet loadSprite(String name, short[][] frames, ProgressBar progress) throws IOException {
        SpriteSheet spr = new SpriteSheet();
        spr.image = SaveStore.loadImage(name);
        return fillFrames(spr, frames, name, progress);
    }

    // each frame row: width, height, srcX, srcY and optionally offsetX, offsetY
    public static SpriteSheet fillFrames(SpriteSheet spr, short[][] frames, String name, ProgressBar progressBar) throws IOException {
        spr.srcX = new int[frames.length];
        spr.srcY = new int[frames.length];
        spr.regionWidth = new int[frames.length];
        spr.regionHeight = new int[frames.length];
        spr.offsetX = new short[frames.length];
        spr.offsetY = new short[frames.length];
        for (int i = 0; i < frames.length; i++) {
            spr.srcX[i] = frames[i][2];
            spr.srcY[i] = frames[i][3];
            spr.regionWidth[i] = frames[i][0];
            spr.regionHeight[i] = frames[i][1];
            // Rows shorter than six leave both offsets 0, so the frame's top-left corner is drawn
            // at the point.
            if (frames[i].length >= 6) {
                spr.offsetX[i] = frames[i][4];
                spr.offsetY[i] = frames[i][5];
            }
        }
        // The progress bar, when given, is stepped once per sheet, after all frames are filled.
        if (progressBar != null) {
            progressBar.step(spr);
        }
        return spr;
    }
}

/*
 * Runs the startup sequence: a logo held for one 2000 ms tick, a sound prompt that waits for a
 * soft key, and then a frame-by-frame animation read from frameSequence. nextScreen drives the
 * phases by clearing the static flags logoShowing, waitingInput and animating in that order and by
 * advancing the static step, while paint reads the same flags to decide what to draw. postCommand
 * is the only code here that clears waitingInput, so the prompt lasts until a soft key arrives.
 * That answer also decides, on the first animation row, whether the MIDI player is started or
 * closed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class IntroScreen extends GameScreen {
    public int width;
    public int height;
    public int initialWidth;
    public int initialHeight;
    /**
     * These flags and step are static, so they keep their values across IntroScreen instances, and
     * a later instance skips any phase already cleared.
     */
    public static boolean soundAnswer = false;
    public static boolean animating = true;
    public static boolean logoShowing = true;
    public static boolean waitingInput = true;
    public Image logoImage;
    public Image soundAskImage;
    public long lastRowTime = 0;
    /**
     * Default delay for most rows, and also the minimum wall-clock gap nextScreen keeps between
     * rows.
     */
    public static int frameDelay = 40;
    public int lastKeyCode = 0;
    public int lastGameAction = 0;
    public Image logo51Image = null;
    public Image logo52Image = null;
    public Player bgmPlayer;
    public Image backgroundImage = null;
    public Image[] digitImages;
    public static int step = 0;
    /**
     * Centre x of the three animation slots on the 176-wide layout.
     */
    public int[] xPositions = {35, 88, 140};
    /**
     * Y offsets, added to 100, for digit images; index 6 (value 2) is used in the first and last
     * rows.
     */
    public int[] valueTable = {16, 14, 5, 1, -3, -2, 2};
    public int[] offsetTable = {16, 12, 2, -8, -12};
    /**
     * For image 5 the value is a selector rather than an offset in drawIntroFrame: 18 draws logo51
     * at y 73, 15 draws digit image 5 at y 100, -2 draws logo52 at y 72, and 0 draws nothing.
     */
    public int[] rowTable = {18, 15, -2, 0};
    public int rowBaseY = 72;
    // each row: three (image index, y offset) pairs, then the frame delay; -1 hides a slot
    public int[][] frameSequence = {new int[]{2, this.valueTable[6], 0, this.valueTable[6], 1, this.valueTable[6], 500}, new int[]{2, this.valueTable[2], 0, this.valueTable[2], 1, this.valueTable[2], frameDelay}, new int[]{2, this.valueTable[1], 0, this.valueTable[1], 1, this.valueTable[1], frameDelay}, new int[]{2, this.valueTable[0], 0, this.valueTable[0], 1, this.valueTable[0], frameDelay, 2}, new int[]{-1, this.rowTable[0], -1, this.rowTable[0], -1, this.rowTable[0], frameDelay}, new int[]{-1, this.rowTable[0], 5, this.rowTable[0], -1, this.rowTable[0], frameDelay}, new int[]{-1, this.rowTable[0], 5, this.rowTable[1], -1, this.rowTable[0], frameDelay}, new int[]{-1, this.rowTable[0], 5, this.rowTable[2], -1, this.rowTable[0], frameDelay}, new int[]{-1, this.rowTable[0], 5, this.rowTable[3], -1, this.rowTable[0], frameDelay}, new int[]{-1, this.rowTable[0], 5, this.rowTable[0], -1, this.rowTable[0], frameDelay}, new int[]{-1, this.rowTable[0], 5, this.rowTable[1], 5, this.rowTable[0], frameDelay, 1}, new int[]{-1, this.rowTable[0], 5, this.rowTable[2], 5, this.rowTable[1], frameDelay}, new int[]{5, this.rowTable[0], 5, this.rowTable[3], 5, this.rowTable[2], frameDelay}, new int[]{5, this.rowTable[1], 5, this.rowTable[0], 5, this.rowTable[3], frameDelay}, new int[]{5, this.rowTable[2], 5, this.rowTable[1], 5, this.rowTable[0], frameDelay}, new int[]{5, this.rowTable[3], 5, this.rowTable[2], 5, this.rowTable[1], frameDelay}, new int[]{5, this.rowTable[0], 5, this.rowTable[3], 5, this.rowTable[2], frameDelay}, new int[]{5, this.rowTable[1], 5, this.rowTable[0], 5, this.rowTable[3], frameDelay}, new int[]{5, this.rowTable[2], 2, this.valueTable[0], 5, this.rowTable[0], frameDelay}, new int[]{5, this.rowTable[3], 2, this.valueTable[1], 5, this.rowTable[1], frameDelay}, new int[]{5, this.rowTable[0], 2, this.valueTable[2], 5, this.rowTable[2], frameDelay}, new int[]{5, this.rowTable[1], 2, this.valueTable[3], 5, this.rowTable[3], frameDelay}, new int[]{5, this.rowTable[2], 2, this.valueTable[4], 5, this.rowTable[0], frameDelay}, new int[]{5, this.rowTable[3], 2, this.valueTable[5], 5, this.rowTable[1], frameDelay}, new int[]{3, this.valueTable[0], 2, this.valueTable[6], 5, this.rowTable[2], frameDelay}, new int[]{3, this.valueTable[1], 2, this.valueTable[6], 5, this.rowTable[3], frameDelay}, new int[]{3, this.valueTable[2], 2, this.valueTable[6], 5, this.rowTable[0], frameDelay}, new int[]{3, this.valueTable[3], 2, this.valueTable[6], 5, this.rowTable[1], frameDelay}, new int[]{3, this.valueTable[4], 2, this.valueTable[6], 5, this.rowTable[2], frameDelay}, new int[]{3, this.valueTable[5], 2, this.valueTable[6], 5, this.rowTable[3], frameDelay}, new int[]{4, this.valueTable[0], 2, this.valueTable[6], 3, this.valueTable[6], frameDelay}, new int[]{4, this.valueTable[1], 2, this.valueTable[6], 3, this.valueTable[6], frameDelay}, new int[]{4, this.valueTable[2], 2, this.valueTable[6], 3, this.valueTable[6], frameDelay}, new int[]{4, this.valueTable[6], 2, this.valueTable[6], 3, this.valueTable[6], 1000}};

    public IntroScreen() {
        // paint clips to width and height as captured here.
        this.initialWidth = GameScreen.getScreenWidth();
        this.initialHeight = GameScreen.getScreenHeight();
        this.width = GameScreen.getScreenWidth();
        this.height = GameScreen.getScreenHeight();
        // Images load before the player is created, and both steps absorb their own failures, so
        // neither makes the constructor throw.
        loadImages();
        initSound();
    }

    /**
     * Only the two soft keys, -6 and -7, answer the sound prompt. Both leave soundOn and musicOn
     * set and end the wait. Game.soundEnabled carries the answer, and OptionDialog unmutes sound
     * only while it is true.
     */
    public void postCommand(int cmd, int arg) {
        this.lastKeyCode = cmd;
        this.lastGameAction = arg;
        switch (this.lastKeyCode) {
            case -7:
                Game.soundEnabled = false;
                Game.soundOn = true;
                Game.musicOn = true;
                Game.persistState(true);
                System.out.println("test====KEY_SOFT_CANCEL");
                soundAnswer = false;
                animating = true;
                waitingInput = false;
                return;
            case -6:
                Game.soundEnabled = true;
                Game.soundOn = true;
                Game.musicOn = true;
                Game.persistState(true);
                System.out.println("test====KEY_SOFT_OK");
                soundAnswer = true;
                animating = true;
                waitingInput = false;
                return;
            default:
                return;
        }
    }

    public GameScreen nextScreen() throws Exception {
        // Return code 0 makes GameCanvasView flood the screen with colour 0, black, before each
        // paint.
        setReturnCode(0);
        // Any exception ends the sequence early, and the method still runs gc and returns null.
        try {
            if (logoShowing) {
                // The logo stays for one 2000 ms tick, then the flag flips so paint moves on to
                // the prompt.
                GameScreen.tick(2000L);
                logoShowing = false;
            }
            // Polls in 200 ms ticks until postCommand clears waitingInput; without a soft key this
            // never ends.
            while (waitingInput) {
                GameScreen.tick(200L);
            }
            while (animating) {
                // updateMusic runs once, before the first row, when the sound answer is already
                // known.
                if (step == 0) {
                    updateMusic();
                }
                // Element 6 of the row is its delay: 500 ms for the first row, 1000 ms for the
                // last, frameDelay (40) for the rest.
                GameScreen.tick(this.frameSequence[step][6]);
                step++;
                // On top of the tick, at least frameDelay ms of wall-clock time is kept between
                // rows, and the first pass only records the time. If 25 ms passed since the last
                // mark, it sleeps 15 ms more.
                if (this.lastRowTime == 0) {
                    this.lastRowTime = System.currentTimeMillis();
                } else {
                    long elapsed = System.currentTimeMillis() - this.lastRowTime;
                    if (elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                    this.lastRowTime = System.currentTimeMillis();
                }
                // step is left equal to frameSequence.length, which is why paint checks step
                // before indexing.
                if (step >= this.frameSequence.length) {
                    animating = false;
                }
            }
        } catch (Exception e) {
        }
        System.gc();
        return null;
    }

    public void loadImages() {
        try {
            // A failing load skips every later image in this list, leaving those fields null.
            this.logoImage = SaveStore.loadImage("gameLogo.png");
            this.soundAskImage = SaveStore.loadImage("soundAsk.png");
            this.backgroundImage = SaveStore.loadImage("bg001.png");
            // Six images, logo0 to logo5, indexed by the image numbers in frameSequence.
            this.digitImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                this.digitImages[i] = SaveStore.loadImage(new StringBuffer().append("logo").append(i).append(".png").toString());
            }
            this.logo51Image = SaveStore.loadImage("logo51.png");
            this.logo52Image = SaveStore.loadImage("logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    public void initSound() {
        try {
            // The player is realized here but only started by updateMusic.
            this.bgmPlayer = Manager.createPlayer(GameScreen.midlet.getClass().getResourceAsStream("sound1.mid"), "audio/midi");
            this.bgmPlayer.realize();
            VolumeControl vc = (VolumeControl) this.bgmPlayer.getControl("VolumeControl");
            if (vc != null) {
                // Volume is set on the 0 to 100 scale, only when the player offers a
                // VolumeControl.
                vc.setLevel(60);
            }
        } catch (Exception e) {
        }
    }

    public void updateMusic() {
        try {
            // A yes answer starts the music; a no answer closes the player and drops the
            // reference, so it cannot be started again from here.
            if (soundAnswer) {
                if (this.bgmPlayer != null) {
                    this.bgmPlayer.start();
                }
            } else {
                this.bgmPlayer.close();
                this.bgmPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    public void paint(Graphics g) {
        // Phases are checked in the same order nextScreen clears them: logo, prompt, animation,
        // then a black screen.
        g.setClip(0, 0, this.width, this.height);
        if (logoShowing) {
            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(this.logoImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // The prompt image is drawn over the logo, its bottom edge on the screen's bottom edge.
        if (waitingInput) {
            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(this.logoImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            // The shift binds after the subtraction, so x is (screen width - image width) / 2. A 176
            // px screen with a 100 px image gives 38.
            g.drawImage(this.soundAskImage, this.width - this.soundAskImage.getWidth() >> 1, this.height, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        // step can reach the row count before animating is cleared, so both are tested.
        if (animating && step < this.frameSequence.length) {
            drawIntroFrame(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
    }

    public void drawIntroFrame(Graphics g) {
        // the intro is laid out for a 176x208 screen and centered on larger ones
        if (GameScreen.getScreenWidth() > 176) {
            // Example: a 240x320 screen shifts the origin by (32, 56).
            g.translate(GameScreen.getScreenWidth() - 176 >> 1, GameScreen.getScreenHeight() - 208 >> 1);
        }
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        // Anchor 0 draws the background with its top-left at the layout's origin.
        g.drawImage(this.backgroundImage, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            // Slot i reads the pair at elements 2i and 2i+1, and image -1 leaves the slot empty.
            if (this.frameSequence[step][i * 2] != -1) {
                int baseX = this.xPositions[i];
                // Images 3 and 4 ignore their slot: 3 is always drawn at the first x (35), 4 at
                // the third (140).
                if (this.frameSequence[step][i * 2] == 3) {
                    baseX = this.xPositions[0];
                } else if (this.frameSequence[step][i * 2] == 4) {
                    baseX = this.xPositions[2];
                }
                if (this.frameSequence[step][i * 2] == 5) {
                    // Slots 1 and 2 shift the small logos 1 px left.
                    int[] smallImageOffsets = {0, -1, -1};
                    if (this.frameSequence[step][(i * 2) + 1] == this.rowTable[0]) {
                        g.drawImage(this.logo51Image, baseX + smallImageOffsets[i], 73, Graphics.HCENTER | Graphics.TOP);
                    } else if (this.frameSequence[step][(i * 2) + 1] == this.rowTable[1]) {
                        g.drawImage(this.digitImages[this.frameSequence[step][i * 2]], baseX, 100, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (this.frameSequence[step][(i * 2) + 1] == this.rowTable[2]) {
                        g.drawImage(this.logo52Image, baseX + smallImageOffsets[i], 72, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    // y is the row offset plus 100.
                    g.drawImage(this.digitImages[this.frameSequence[step][i * 2]], baseX, this.frameSequence[step][(i * 2) + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // Shifts the origin back, under the same width test as the forward shift.
        if (GameScreen.getScreenWidth() > 176) {
            g.translate(-(GameScreen.getScreenWidth() - 176) >> 1, -(GameScreen.getScreenHeight() - 208) >> 1);
        }
    }
}

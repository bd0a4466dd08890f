/*
 * Drives one game launch through the intro to the title, checks that strings, sounds and every
 * sprite sheet loaded, then presses FIRE to reach the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: logo, sound question, intro, loading, title screen, main menu. */
public class StartTest {
   @Test
   public void startsThroughTheSoundQuestionToTheTitleAndMainMenu() {
      Host.start("start");
      Host.waitForScreen(IntroScreen.class, 10000);
      // The intro's music player must already exist once that screen is current.
      assertNotNull("intro music", ((IntroScreen) GameScreen.current).bgmPlayer);
      Host.toTitle();
      assertTrue("left soft answers sound on", Game.soundEnabled);
      assertEquals(100, Game.strings.length);
      assertEquals(7, Game.sounds.length);
      for (int i = 0; i < Game.sprites.length; i++) {
         assertNotNull("sprite sheet " + i, Game.sprites[i]);
      }
      // The title's mode field is read by reflection and must be 0 before FIRE.
      assertEquals(0, ((Integer) Host.field(GameScreen.current, "mode")).intValue());
      Host.action(Canvas.FIRE);
      Host.waitForMenu(1);
   }
}

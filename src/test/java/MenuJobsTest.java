/*
 * Runs one MIDlet from the main menu for tests that cover scrolling, help, options, titles,
 * records, about and pause. Each test waits for the menu in mode 1 and returns to it, so the tests
 * may run in any order on the shared state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 6, 7, 8, 9, 11 and 13, each from the main menu and back to it. */
public class MenuJobsTest {
   @BeforeClass
   public static void startAtMainMenu() {
      Host.start("menus");
      Host.toMainMenu();
   }

   private static Menu menu() {
      Host.waitForMenu(1);
      return (Menu) GameScreen.current;
   }

   @Test
   public void mainMenuScrollsItsSixRowWindowAndWraps() {
      Menu menu = menu();
      // Starting at entry 0 makes the six DOWN presses land on entry 6. That press moves the
      // six-row window down by one.
      Host.menuCursor(0);
      for (int i = 0; i < 6; i++) {
         Host.action(Canvas.DOWN);
      }
      assertEquals("entry 6, about", 18, menu.selectedSlot());
      assertEquals(1, ((Integer) Host.field(menu, "scrollOffset")).intValue());
      Host.action(Canvas.DOWN);
      assertEquals("entry 7, exit", 4, menu.selectedSlot());
      Host.action(Canvas.DOWN);
      assertEquals("wraps to new game", 0, menu.selectedSlot());
      assertEquals(0, ((Integer) Host.field(menu, "scrollOffset")).intValue());
      Host.action(Canvas.UP);
      assertEquals("wraps to exit", 4, menu.selectedSlot());
   }

   @Test
   public void helpPagesOpenAndGoBack() {
      menu();
      // Entry 1 opens the help menu (mode 16), and its entry 0 opens a text page. Two right softs
      // climb back.
      Host.menuEntry(1);
      Host.waitForMenu(16);
      Host.menuEntry(0);
      Host.waitForScreen(TextScreen.class, 5000);
      assertEquals(TextScreen.linesPerPage, pagedTo(Canvas.DOWN));
      assertEquals(0, pagedTo(Canvas.UP));
      Host.press(Host.RIGHT_SOFT);
      Host.waitForMenu(16);
      Host.press(Host.RIGHT_SOFT);
      menu();
   }

   /**
    * The screen's first visible line index changes by linesPerPage on each DOWN.
    */
   private static int pagedTo(int action) {
      Host.action(action);
      return TextScreen.firstItem;
   }

   @Test
   public void optionsToggleAndSaveOnFire() {
      menu();
      // LEFT on the first row toggles soundEnabled, and RIGHT on the second toggles musicOn. FIRE
      // stores soundOn, musicOn and soundEnabled as bits 1, 2 and 4 in activeCount, so true,
      // false, true gives 5.
      Host.menuEntry(2);
      Host.waitForMenu(5);
      boolean sound = Game.soundEnabled;
      boolean music = Game.musicOn;
      Host.action(Canvas.LEFT);
      assertEquals(!sound, Game.soundEnabled);
      Host.action(Canvas.DOWN);
      Host.action(Canvas.RIGHT);
      assertEquals(!music, Game.musicOn);
      Host.action(Canvas.FIRE);
      assertEquals("saved", Game.activeCount, (Game.soundOn ? 1 : 0) + (Game.musicOn ? 2 : 0) + (Game.soundEnabled ? 4 : 0));
      Host.press(Host.RIGHT_SOFT);
      menu();
   }

   @Test
   public void optionsSaveSoundAndMusicSwappedOnFire() {
      menu();
      Host.menuEntry(2);
      Host.waitForMenu(5);
      // When the two flags are equal, the test first toggles row 1 and saves so that they differ.
      // Otherwise a swap would go unseen.
      if (Game.soundOn == Game.musicOn) {
         Host.menuCursor(1);
         Host.action(Canvas.RIGHT);
         Host.action(Canvas.FIRE);
      }
      Host.menuCursor(1);
      Host.action(Canvas.RIGHT);
      Host.menuCursor(2);
      Host.action(Canvas.RIGHT);
      Host.action(Canvas.FIRE);
      boolean sound = Game.soundOn;
      // Reading the store back must leave soundOn as it stood after the save.
      Game.persistState(false);
      assertEquals("saved", sound, Game.soundOn);
      Host.press(Host.RIGHT_SOFT);
      menu();
   }

   @Test
   public void titlesPickOnlyUnlockedOnes() {
      menu();
      Host.menuEntry(3);
      Host.waitForScreen(SelectScreen.class, 5000);
      // A slot value of 1 unlocks a title, and slots[13] holds the chosen one. One UP from the
      // current title reaches 5. One more reaches 6, which is still -1 and is refused.
      Game.slots[5] = 1;
      Host.action(Canvas.UP);
      Host.action(Canvas.FIRE);
      assertEquals("unlocked title 5 picked", 5, Game.slots[13]);
      Host.action(Canvas.UP);
      Host.action(Canvas.FIRE);
      assertEquals("locked title 6 refused", 5, Game.slots[13]);
      assertEquals(-1, Game.slots[6]);
      Host.press(Host.RIGHT_SOFT);
      menu();
   }

   @Test
   public void recordsShowTheScoresAsDigits() {
      menu();
      // 305 becomes {3,5,0,3}: a count of 3, then the digits least significant first. The sleep
      // gives the screen time to fill slotData.
      Game.scoreA = 305;
      Host.menuEntry(4);
      Host.waitForScreen(OptionsPanelScreen.class, 5000);
      Host.sleep(300);
      byte[][] rows = (byte[][]) Host.field(GameScreen.current, "slotData");
      assertEquals(3, rows[0][0]);
      assertEquals(5, rows[0][1]);
      assertEquals(3, rows[0][3]);
      Host.press(Host.RIGHT_SOFT);
      menu();
   }

   @Test
   public void aboutOpensAndGoesBack() {
      menu();
      Host.menuEntry(6);
      Host.waitForScreen(TextScreen.class, 5000);
      // The about page's first wrapped line must be a prefix of strings[4].
      assertTrue(Game.strings[4].startsWith(((String[]) Host.field(GameScreen.current, "lines"))[0]));
      Host.action(Canvas.FIRE);
      menu();
   }

   @Test
   public void pauseShowsThePauseScreenUntilFire() throws Exception {
      menu();
      // Pausing and resuming the MIDlet brings up the pause screen. FIRE must return to the menu
      // and clear Menu.paused.
      Host.pauseApp();
      Host.startApp();
      Host.waitForScreen(PauseScreen.class, 5000);
      assertTrue(((PauseScreen) GameScreen.current).running);
      Host.action(Canvas.FIRE);
      menu();
      assertFalse(Menu.paused);
   }
}

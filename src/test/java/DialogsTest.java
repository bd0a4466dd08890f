/*
 * Checks Dialogs.wrapText's line breaking and the wrapping of a message box. Every width is
 * measured with the game's own font, so the results hold for any font size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text wrapping for the help, about, character and dialog texts. */
public class DialogsTest {
   private static Font font;

   @BeforeClass
   public static void host() {
      Host.start("dialogs");
      font = GameScreen.font;
   }

   @Test
   public void starBreaksALineAndIsDropped() {
      // A width of 1000 rules out wrapping, so only the star splits the text.
      assertArrayEquals(new String[] {"ab", "cd"}, Dialogs.wrapText("ab*cd", 1000, font));
   }

   @Test
   public void wordsWrapAtTheWidthKeepingTheirSpace() {
      // The width fits exactly "aa bb". The trailing space stays on the first line, and "cc" moves
      // down.
      int width = font.stringWidth("aa") + font.charWidth(' ') + font.stringWidth("bb");
      assertArrayEquals(new String[] {"aa bb ", "cc"}, Dialogs.wrapText("aa bb cc", width, font));
   }

   @Test
   public void everyChineseCharacterIsABreakPoint() {
      // Each character can end a line, so two characters per line split the four-character text
      // evenly.
      int width = font.stringWidth("七张");
      assertArrayEquals(new String[] {"七张", "对战"}, Dialogs.wrapText("七张对战", width, font));
   }

   @Test
   public void noTextGivesNoLinesAndEmptyTextOneEmptyLine() {
      assertNull(Dialogs.wrapText(null, 100, font));
      assertArrayEquals(new String[] {""}, Dialogs.wrapText("", 100, font));
   }

   @Test
   public void aMessageBoxWrapsToItsWidth() {
      // The box's text display keeps its wrapped lines in a private field, which Host.field reads.
      GameTables.getInstance().showMessage("aa bb cc", 10, 1, 1);
      assertArrayEquals(new String[] {"aa bb cc"}, (String[]) Host.field(GameTables.getInstance().textDisplay, "lines"));
   }
}

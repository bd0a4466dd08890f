/*
 * Collects every text the host shows through MicroEmulator's message listener. It then opens main
 * menu entry 5, which is a page of screenType 8, and leaves it with right soft. Reopening the page
 * and pressing left soft must end the MIDlet. The collected texts must include the channel
 * address.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Job 10: the game channel page goes back on right soft and opens the address on left soft. */
public class ChannelTest {
   @Test
   public void leftSoftOpensTheChannelAddressAndEnds() {
      final List messages = new Vector();
      // The listener is added before the host starts so that no message shown during the run is
      // missed.
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable throwable) {
            messages.add(text);
         }
      });
      Host.start("channel");
      Host.toMainMenu();
      Host.menuEntry(5);
      Host.waitForScreen(MenuScreen.class, 5000);
      assertEquals(8, ((MenuScreen) GameScreen.current).screenType);
      Host.press(Host.RIGHT_SOFT);
      Host.waitForMenu(1);
      Host.menuEntry(5);
      Host.waitForScreen(MenuScreen.class, 5000);
      Host.press(Host.LEFT_SOFT);
      Host.waitForEnd();
      assertTrue(messages.toString(), messages.toString().indexOf("http://portal.example/games/go") >= 0);
   }
}

/*
 * Shows one of three yes/no prompt screens, chosen by screenType 8, 9 or 10, and acts on the OK
 * and cancel commands. nextScreen runs the frame loop: each pass updateMenu dispatches on
 * screenType, the command is cleared and tick repaints, which calls paint to draw the matching
 * prompt and a command bar. Cancel on the first two prompts ends the loop; the third leaves
 * through openUrl or exit.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 选单画面
 */
public class MenuScreen extends GameScreen {
   private boolean running = true;
   public int screenType;
   private GameScreen next;

   public static Font menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static byte buttonHeight = (byte) MenuScreen.menuFont.getHeight();


   public MenuScreen(int linkType) {
      this.screenType = linkType;
   }

   public GameScreen nextScreen() throws Exception {
      setReturnCode(0x00FFFFFF);
      // Runs at 100 ms per frame until cancel sets running false. The command is cleared after
      // each update, so a key press acts only once.
      while (running) {
         updateMenu();
         clearCommand();
         GameScreen.tick(100);
      }
      // next is never assigned in this class, so this returns null and ends the screen chain.
      return next;
   }

   /**
    * 更新逻辑
    */

   public void updateMenu() throws Exception {
      switch (screenType) {
         case 8:
            handleVisitPrompt();
            break;

         case 9:
            handleExitPrompt();
            break;
         case 10:
            handleMoreGames();
            break;
      }
   }

   /**
    * 绘制画面
    *
    * @param g 画布对象
    */
   public void paint(Graphics g) {
      switch (screenType) {
         case 8:
            paintVisitPrompt(g);
            break;

         case 9:
            paintExitPrompt(g);
            break;
         case 10:
            paintMoreGames(g);
            break;
      }
      paintCommands(g);
   }

   public void handleVisitPrompt() {
      // OK (-6) stops sound, asks the platform to open the channel URL, waits two seconds and
      // destroys the MIDlet without going through exit.
      if (commandCode == -6) {
         SoundPlayer.stopCurrent();
         try {
            midlet.platformRequest("http://portal.example/games/go");
            Thread.sleep(2000L);
         } catch (Exception e1) {
            e1.printStackTrace();
         }
         midlet.notifyDestroyed();
      } else if (commandCode == -7) {
         try {
            running = false;
         } catch (Exception e1) {
            e1.printStackTrace();
         }
      }
   }

   public void handleExitPrompt() {
      if (commandCode == -6) {
         // OK here does not exit but switches to the more-games prompt, which takes effect from
         // the next frame.
         screenType = 10;
      } else if (commandCode == -7) {
         running = false;
      }
   }

   public void handleMoreGames() {
      if (commandCode == -6) {
         // A null message makes openUrl open without asking, and it then exits.
         openUrl("http://portal.example/games/go", null);
      } else if (commandCode == -7) {
         // Cancel calls Game.persistState(true) before exit.
         Game.persistState(true);
         exit();
      }
   }

   public void paintVisitPrompt(Graphics g) {
      g.setColor(0x000000);
      // The bottom 30 pixels are left for the command bar drawn by paintCommands.
      g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight() - 30);
      g.setColor(0x0FFFFFFF);
      g.drawString("您确定访问游戏频道", GameScreen.getScreenWidth() >> 1, (canvas.getHeight() >> 1) - 30, Graphics.HCENTER | Graphics.TOP);
      g.drawString("并退出游戏吗？", GameScreen.getScreenWidth() >> 1, canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
   }

   public void paintExitPrompt(Graphics g) {
      g.setColor(0x000000);
      g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight() - 30);
      g.setColor(0x0FFFFFFF);
      g.drawString("您确定要退出吗？", GameScreen.getScreenWidth() >> 1, (canvas.getHeight() >> 1) - 30, Graphics.HCENTER | Graphics.TOP);
   }

   public void paintMoreGames(Graphics g) {
      g.setColor(0x000000);
      g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight() - 30);
      g.setColor(0x0FFFFFFF);
      g.drawString("更多精彩游戏", GameScreen.getScreenWidth() >> 1, (canvas.getHeight() >> 1) - 30, Graphics.HCENTER | Graphics.TOP);
      g.drawString("尽在游戏频道", GameScreen.getScreenWidth() >> 1, canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
      g.drawString("wap.portal.example", GameScreen.getScreenWidth() >> 1, (canvas.getHeight() >> 1) + 30, Graphics.HCENTER | Graphics.TOP);
   }

   public void paintCommands(Graphics g) {
      g.setColor(0xFFFFFF);
      // Overrides the label-based version, so the 是/否 bar is always drawn: a white strip
      // buttonHeight + 2 tall along the bottom, with 是 at x 2 and 否 20 pixels from the right edge.
      g.fillRect(0, canvas.getHeight() - buttonHeight - 2, getScreenWidth(), buttonHeight + 2);
      g.setColor(0x000000);
      g.drawString("是", 2, canvas.getHeight() - buttonHeight - 1, Graphics.LEFT | Graphics.TOP);
      g.drawString("否", getScreenWidth() - 20, canvas.getHeight() - buttonHeight - 1, Graphics.LEFT | Graphics.TOP);
   }

}

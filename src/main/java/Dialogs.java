/*
 * Shows blocking modal forms over the current MIDP display and wraps text into lines that fit a
 * pixel width. Each dialog remembers the displayable that was showing and puts up its own Form. It
 * then either polls the shared dialogDone flag until a command listener sets it, or runs the given
 * Runnable. After that it restores the old screen. The choice dialog leaves the selected index in
 * the static choice field, which an ItemStateListener keeps up to date.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public class Dialogs {
   public static ChoiceGroup choiceGroup;
   public static Display display;
   /**
    * Set to true by the command listener (GameScreen.commandAction sets it on any command); the
    * dialog loops poll it every 200 ms.
    */
   public static volatile boolean dialogDone;
   public static int choice;

   /**
    * 显示窗体(讯息视窗),并绑定消除按钮(ok)
    */
   public static void showDialog(String title, String message, String ok, Runnable box, Display display, CommandListener cl) {
      Dialogs.display = display;
      Displayable oldScreen = Dialogs.display.getCurrent();
      sleep(200);
      Form form = new Form(title);
      form.append(message);
      //如果没有传入Runnable,则等待按钮操作
      if (box == null) {
         form.addCommand(new Command(ok, Command.OK, 1));
         form.setCommandListener(cl); //绑定action事件
         showScreen(form); //显示窗体
         dialogDone = false;
         // This wait blocks the calling thread, so it must not run on the thread that delivers
         // command events, or the flag is never set.
         while (!dialogDone) {
            sleep(200);
         }
      } else {
         showScreen(form);
         box.run();
      }
      showScreen(oldScreen);
   }

   public static void showChoiceDialog(String title, String message, String left, String right, Runnable box, Display display, CommandListener cl) {
      Dialogs.display = display;
      Displayable oldScreen = Dialogs.display.getCurrent();
      sleep(200);
      Form form = new Form(title);
      form.append(new StringItem("", message));

      // Right is appended first, so index 0 holds the right label and index 1 the left.
      choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
      choiceGroup.append(right, null);
      choiceGroup.append(left, null);
      form.append(choiceGroup);
      //如果没有传入Runnable,则等待按钮操作
      if (box == null) {
         form.addCommand(new Command("確認", Command.OK, 1));
         form.setCommandListener(cl); //绑定action事件
         // cl must also implement ItemStateListener, or this cast throws ClassCastException;
         // GameScreen implements both.
         form.setItemStateListener((ItemStateListener) cl);
         showScreen(form); //显示窗体
         dialogDone = false;
         // Reset to index 0, the entry a new exclusive group starts with selected.
         choice = ChoiceIndex.getFirstChoice();
         while (!dialogDone) {
            sleep(200);
         }
      } else {
         showScreen(form);
         box.run();
      }
      showScreen(oldScreen);
   }

   public static int getChoice() {
      return choice;
   }

   /**
    * 切换画面
    */
   public static void showScreen(Displayable screen) {
      // setCurrent may take effect later, so the loop polls every 100 ms until the display reports
      // the new screen.
      display.setCurrent(screen);
      // A null screen (nothing was shown before the dialog) leaves the display as it is.
      while (screen != null && display.getCurrent() != screen) {
         sleep(100);
      }
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   /**
    * 自动长度切割
    */
   public static String[] wrapText(String text, int width, Font font) {
      String[] out = null;
      // A null text returns null; an empty text yields one empty line.
      if (text != null) {
         StringBuffer word = new StringBuffer();
         Vector list = new Vector();
         int span = 0,
                 last = text.length() - 1,
                 left = 0;
         for (int i = 0; i <= last; i++) {
            char ch = text.charAt(i);
            // A segment ends at the last character, at any character of code 256 or above (so each
            // such character can be its own break point), or at one of the listed marks.
            if (i == last || ch >= 256 || ch == '*' || ch == '>' || ch == '<'|| ch == ' '|| ch == '-'|| ch == ','|| ch == '.'|| ch == '@'|| ch == '?'
                     || ch == '!'|| ch == ':'|| ch == ';') {
               // The delimiter stays with its segment except '*' and space; a space is added back
               // below and '*' forces a line break. Example, if all fits: "ab cd*ef" gives lines
               // "ab cd" and "ef".
               String segment = text.substring(span, i + ((ch != '*' && ch != ' ') ? 1 : 0)); //逐个取得
               int wordWidth = GameScreen.getStringWidth(font, segment);
               // left already holds the width of the line so far. On overflow a line with text is
               // pushed and a new one starts with this segment.
               if ((left += wordWidth) > width && word.length() > 0) { // 最大宽度不超过画面宽度
                  // A segment wider than width alone stays on its line, since a line is pushed
                  // only when word has text.
                  left = wordWidth;
                  list.addElement(word.toString());
                  word.setLength(0);
               }
               word.append(segment);
               if (ch == ' ') {
                  left += font.charWidth(' '); // 并且末尾的空格应存在于该行
                  word.append(' ');
               }
               if (ch == '*') {
                  left = 0;
                  list.addElement(word.toString()); //加入至集合中
                  word.setLength(0); //清空之前的值
               }
               span = i + 1;
            }
         }
         // Pushes the last line, which is empty when the text ends with '*'.
         list.addElement(word.toString()); //加入至集合中
         word.setLength(0); //清空之前的值
         int size = list.size();//获取集合大小
         out = new String[size];
         for (int i = 0; i < size; i++) {
            out[i] = ((String) list.elementAt(i));
         }
      }
      return out;
   }

   public static int getLineHeight(boolean strict, Font font) {
      return font.getHeight() + (strict ? 0 : 0);
   }

   public static int getStringWidth(Font font, String text) {
      if (font == null) {
         return 0;
      }

      if (text == null || text.length() == 0) {
         return 0;
      }

      return font.stringWidth(text);
   }

   /**
    * Bytes written go into data at offset, and the whole array is saved as record recordId when
    * the stream is closed.
    */
   public static DataOutputStream openStream(int recordId, byte[] data, int offset, String storeName) throws IOException {
      return RecordOutputStream.open(recordId, data, offset, storeName);
   }
}

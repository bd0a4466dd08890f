/**
 * 保存Choice选项
 */
public class ChoiceIndex {

   private static int firstChoice = 0;
   private static int secondChoice = 1;

   // 第一个选项索引
   public static int getFirstChoice() {
      // Index 0 is the first entry; choice dialogs reset their choice to it.
      return firstChoice;
   }
}

/**
 * 保存点选值
 */
public class ChoiceState {
   private static int confirmValue;
   private static int cancelValue;

   private ChoiceState() {
   }

   /**
    * Each setter stores the value and returns it. confirm assigns 0 and 1 to these two, swapped by
    * its yesDefault flag, then compares the dialog choice against them.
    */
   public static int setConfirmValue(int confirmValue) {
      ChoiceState.confirmValue = confirmValue;
      return confirmValue;
   }

   public static int setCancelValue(int cancelValue) {
      ChoiceState.cancelValue = cancelValue;
      return cancelValue;
   }

   public static int getConfirmValue() {
      return confirmValue;
   }

   public static int getCancelValue() {
      return cancelValue;
   }
}

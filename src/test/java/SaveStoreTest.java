/*
 * Checks that SaveStore creates a 600-byte store and that a write at an offset survives a reload.
 * Writing to a store that does not exist must fail when the stream is closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store behind the saved data. */
public class SaveStoreTest {
   @BeforeClass
   public static void host() {
      Host.start("savestore");
   }

   @Test
   public void aNewStoreGetsItsRecordsAndWritesLandInThem() throws Exception {
      SaveStore.open(600, null, null);
      assertEquals(600, SaveStore.data.length);
      DataOutputStream out = SaveStore.openWriter(10);
      out.writeInt(0x01020304);
      out.close();
      // Dropping the cached data forces open to reread the records. The int can then only come
      // from the store.
      SaveStore.data = null;
      SaveStore.open(600, null, null);
      assertEquals(0x01020304, SaveStore.openReader(10).readInt());
   }

   @Test
   public void writingToAMissingStoreFailsOnClose() throws Exception {
      // Nothing fails on writeInt. The error appears at close, which is where the bytes go to the
      // named store.
      DataOutputStream out = RecordOutputStream.open(1, new byte[4], 0, "missing");
      out.writeInt(1);
      try {
         out.close();
         fail();
      } catch (IOException expected) {
      }
   }
}

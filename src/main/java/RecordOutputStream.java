/*
 * Buffers DataOutputStream writes in memory and saves them into an existing record store when
 * closed. open builds the stream; close copies the buffered bytes into the caller's data array at
 * offset and writes the whole array over record recordId.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class RecordOutputStream extends DataOutputStream {

   public ByteArrayOutputStream buffer;
   public int recordId;
   public byte[] data;
   public int offset;
   public String storeName;

   public static DataOutputStream open(int recordId, byte[] data, int offset, String storeName) {
      return new RecordOutputStream(new ByteArrayOutputStream(), recordId, data, offset, storeName);
   }

   public void close() throws IOException {
      RecordStore db = null;
      try {
         buffer.flush();
         byte[] buffer = this.buffer.toByteArray();
         // offset plus the number of bytes written must fit in data, or arraycopy throws.
         System.arraycopy(buffer, 0, data, offset, buffer.length);
         // false means the store is not created, so a missing store surfaces as an IOException.
         db = RecordStore.openRecordStore(this.storeName, false);
         db.setRecord(this.recordId, data, 0, data.length);
      } catch (RecordStoreFullException e) {
         throw new IOException("储存空间已满");
      } catch (RecordStoreException e) {
         throw new IOException(e.getMessage());
      } finally {
         // The store is closed whenever it was opened, also after a failed write.
         if (db != null) {
            try {
               db.closeRecordStore();
            } catch (RecordStoreException e) {
               System.out.println("阿~~");
            }
         }
      }
   }

   private RecordOutputStream(ByteArrayOutputStream buffer, int recordId, byte[] data, int offset, String storeName) {
      super(buffer);
      this.buffer = buffer;
      this.recordId = recordId;
      this.data = data;
      this.offset = offset;
      this.storeName = storeName;
   }
}

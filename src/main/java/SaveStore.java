/*
 * Keeps persistent game data in a two-record RMS store named "jms", and loads resources from the
 * JAR. Record 1 is a 22-byte header with the creation time, the modification time, a flag and a
 * mode. Record 2 is a variable-length block that callers read and write at byte positions through
 * streams. open must run before openWriter or openReader, because it creates or loads both records
 * into header and data and sets dataLength. The resource helpers return raw bytes, string tables,
 * PNG images and sound players, and step an optional ProgressBar per item.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {

  public static Hashtable cache = new Hashtable();
  public static Hashtable loaded;
  public static byte[] header;
  public static byte[] data;
  private static RecordStore store = null;
  private static int counter = 0;
  public static int dataLength;

  public static long createdTime;
  public static long modifiedTime;
  public static boolean enabled;
  public static int mode;

  /**
   * The layout is int 0, two longs, a boolean and a byte: 4 + 8 + 8 + 1 + 1 = 22 bytes, matching
   * the array that open allocates and parses.
   */
  private static void writeHeader() throws IOException {
    DataOutputStream w = RecordOutputStream.open(1, header, 0, "jms");
    try {
      w.writeInt(0);
      w.writeLong(createdTime);
      w.writeLong(modifiedTime);
      w.writeBoolean(enabled);
      w.writeByte(mode);
      w.flush();
    } finally {
      w.close();
    }
  }

  public static void open(int variableLength, String header, ProgressBar progress) throws IOException {
     
    loaded = new Hashtable();

    try {
    	openStore(true);

      // Initialize missing record(s) with zeroes
      if (store.getNumRecords() < 2) {
        SaveStore.header = new byte[22];
        store.addRecord(SaveStore.header, 0, SaveStore.header.length);
        // A new store starts with both timestamps set to the same current time.
        createdTime = modifiedTime = System.currentTimeMillis();
        writeHeader();

        SaveStore.dataLength = variableLength;
        data = new byte[dataLength];
        store.addRecord(data, 0, data.length);
      } else {
        SaveStore.header = store.getRecord(1);
        data = store.getRecord(2);
        // dataLength comes from the argument even when record 2 already exists, so it bounds
        // openReader independently of the stored record's size.
        SaveStore.dataLength = variableLength;

        DataInputStream r
            = new DataInputStream(new ByteArrayInputStream(SaveStore.header, 0, 22));
        try {
          r.readInt();
          createdTime = r.readLong();
          modifiedTime = r.readLong();
          enabled = r.readBoolean();
          mode = r.readUnsignedByte();
        } finally {
          r.close();
        }
      }
    } catch (RecordStoreException e) {
      // RMS failures are rethrown as IOException, keeping only the message.
      throw new IOException(e.getMessage());
    } finally {
      // The store is closed after every open, whether or not it succeeded; header and data stay in
      // memory for the stream helpers.
      closeStore(false);
    }
  }

  public static DataOutputStream openWriter(int position) throws IOException {
    // Writes go through Dialogs.openStream with record 2 and the in-memory data array, starting at
    // the given byte offset.
    return Dialogs.openStream(2, data, position, "jms");
  }

  /**
   * Reads come from the copy loaded by open, starting at position with at most dataLength -
   * position bytes.
   */
  public static DataInputStream openReader(int position) throws IOException {
    return new DataInputStream(
        new ByteArrayInputStream(data, position, dataLength - position));
  }

  public static DataInputStream openResource(String resourcePath)
      throws IOException {
    // Resource paths are rooted at the top of the JAR by prefixing a slash.
    return new DataInputStream(GameScreen.midlet.getClass().getResourceAsStream("/"
        + resourcePath));
  }

  public static ByteArrayInputStream readResourceBytes(String resourcePath)
      throws IOException {
    InputStream in = openResource(resourcePath);
    ByteArrayOutputStream bout = null;
    try {
      bout = new ByteArrayOutputStream();
      int one;
      // Copies the resource one byte at a time until read returns -1.
      while ((one = in.read()) != -1) {
        bout.write(one);
      }
      bout.flush();
      return new ByteArrayInputStream(bout.toByteArray());
    } finally {
      in.close();
      bout.close();
    }
  }

  public static String[] readStrings(String resourcePath, ProgressBar progress)
      throws IOException {
    DataInputStream in = openResource(resourcePath);
    String[] strings;
    try {
      // A string table starts with an unsigned 16-bit count, followed by that many UTF strings;
      // progress steps once per string.
      strings = new String[in.readUnsignedShort()];
      for (int i = 0; i < strings.length; i++) {
        strings[i] = in.readUTF();
        if (progress != null) {
          progress.step(strings[i]);
        }
      }
    } finally {
      in.close();
    }
    return strings;
  }

  public static Image loadImage(String resourcePath) throws IOException {
    // A path with no dot gets .png appended; e.g. "logo" loads /logo.png.
    if (resourcePath.indexOf(".") == -1) {
      resourcePath += ".png";
    }
    return Image.createImage("/" + resourcePath);
  }

  public static SoundPlayer[] loadSounds(String resourcePath,
      ProgressBar progress) throws IOException {
    // The resource lists the sound names, so progress steps once per name here and again for each
    // sound loaded below.
    String[] sounds = readStrings(resourcePath, progress);

    SoundPlayer[] players = new SoundPlayer[sounds.length];
    for (int i = 0; i < sounds.length; i++) {
      // A sound whose creation throws leaves a null slot and gets no progress step.
      try {
        players[i] = SoundPlayer.loadSound(sounds[i]);
        if (progress != null) {
          progress.step(players[i]);
        }
      } catch (Throwable nsfe) {
      }
    }
    return players;
  }

  private static void closeStore(boolean closeOnce) {
    try {
      // openStore(false) reattaches a handle without creating the store. RMS needs one close per
      // open, so with closeOnce false this repeats until closing throws.
      openStore(false);
      // Unless closing once, keep closing until the store is no longer open
      do {
        try {
          store.closeRecordStore();
        } catch (RecordStoreException e) {
          break;
        }
      } while (!closeOnce);
    } catch (RecordStoreException e) {
    }
    // The handle is dropped even if closing failed, so the next openStore opens afresh.
    store = null;
  }

  private static void openStore(boolean create) throws RecordStoreException {
    // An already open handle is reused; create decides whether a missing store is made.
    if (store == null) {
      store = RecordStore.openRecordStore("jms", create);
    }
  }

}

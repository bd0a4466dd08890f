/**
 * Told by SoundPlayer when a sound reaches its end.
 */
public interface EndListener {
   public void onEnd(String resourceName);
}

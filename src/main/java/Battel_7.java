/*
 * Forwards the MIDlet lifecycle to GameScreen's state codes: start opens a new Game only from
 * state 0, and start, pause and destroy then set states 1, 2 and 0.
 */
import javax.microedition.midlet.MIDlet;

public class Battel_7 extends MIDlet {
  public void startApp() {
    if (GameScreen.getState() == 0) {
      try {
        GameScreen.changeScreen(new Game());
      } catch (Exception ex) {
      }
    }
    GameScreen.setState(1);
  }

  public void pauseApp() {
    GameScreen.setState(2);
  }

  public void destroyApp(boolean unconditional) {
    GameScreen.setState(0);
  }

  public Battel_7() {
    GameScreen.init(this);
  }
}

/*
 * Packages the game as a MIDP application. The constructor creates Exit, New and About commands,
 * using German labels when the locale starts with de. It attaches them to one VierCanvas and
 * routes their events to commandAction. startApp fetches the Display, tells the canvas whether
 * colour is available, starts a new game and shows it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class VierMIDlet extends MIDlet 
  implements CommandListener {

  private Display display;
  private Command exitCommand;
  private Command startCommand;
  private Command aboutCommand;
  private VierCanvas canvas = new VierCanvas();

  public VierMIDlet() {
    String locale=System.getProperty("microedition.locale");
    if(locale!=null && locale.startsWith("de"))
    {
      exitCommand=new Command("Ende", Command.EXIT ,3);
      startCommand=new Command("Neu", Command.SCREEN,1);
      aboutCommand=new Command("\u00dcber", Command.HELP,2);
    }
    else
    {
      exitCommand=new Command("Exit", Command.EXIT,3);
      startCommand=new Command("New", Command.SCREEN,1);
      aboutCommand=new Command("About", Command.HELP,2);
    }
    canvas.addCommand(exitCommand);
    canvas.addCommand(startCommand);
    canvas.addCommand(aboutCommand);
    canvas.setCommandListener(this);
  }

  protected void startApp() 
    throws MIDletStateChangeException 
  {
    display = Display.getDisplay(this);
    canvas.setColors(display.isColor());
    canvas.newGame();
    display.setCurrent(canvas);
  }

  protected void pauseApp() 
  { 
  }

  protected void destroyApp(boolean unconditional) 
    throws MIDletStateChangeException {
  }

  /**
   * Exit calls destroyApp itself and prints any exception instead of stopping the exit. New shows
   * the canvas again, for example when leaving the About alert, and clears the board.
   */
  public void commandAction(Command c, Displayable d) {
    if(c == exitCommand) {
      try {
        destroyApp(false);
      }
      catch (Exception e) {
        System.out.println("Abbruch fehlgeschlagen: "+e);
      }
      notifyDestroyed();
    }
    if(c == startCommand)
    {
      display.setCurrent(canvas);
      canvas.newGame();
    }
    if(c == aboutCommand)
    {
      Alert alert = new Alert("About 4wins", "4 wins\nby\nMax Beispiel\nwww.beispiel.example", null, AlertType.INFO);
      // Alert.FOREVER keeps the alert on screen until the user dismisses it.
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert);
    }
  }
}

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Plays the game through the MIDlet as the host starts it: MicroEmulator's headless launcher stands
 * in for the phone. The board is read from what the canvas paints.
 */
public class VierTest {
  final static private int SPIELER  = 0xFF0000;
  final static private int COMPUTER = 0x0000FF;

  private VierMIDlet midlet;
  private VierCanvas canvas;

  @Before
  public void starte() throws Exception
  {
    Headless.main(new String[] {"--appclassloader", "system", "VierMIDlet"});
    midlet=(VierMIDlet)MIDletBridge.getCurrentMIDlet();
    canvas=(VierCanvas)anzeige(VierCanvas.class);
  }

  /**
   * Waits for the host to show a screen of the given class, since setCurrent is queued.
   */
  private Displayable anzeige(Class art) throws InterruptedException
  {
    Display display=Display.getDisplay(midlet);
    for (int i=0;i<100 && !art.isInstance(display.getCurrent());i++) Thread.sleep(20);
    return(display.getCurrent());
  }

  private int wert(String name) throws Exception
  {
    Field f=VierCanvas.class.getDeclaredField(name);
    f.setAccessible(true);
    return(f.getInt(canvas));
  }

  /**
   * The board as paint draws it, rows from the bottom up to the last one holding a stone: '.' is
   * empty, 'x' the player's stone and 'o' the computer's, upper case with a face, '(' outlined.
   */
  private String brett() throws Exception
  {
    int b=canvas.getWidth(), h=canvas.getHeight();
    Image bild=Image.createImage(b,h);
    canvas.paint(bild.getGraphics());
    int[] p=new int[b*h];
    bild.getRGB(p,0,b,0,0,b,h);
    int xoff=wert("xoff"), yoff=wert("yoff"), cx=wert("cx"), cy=wert("cy");
    String s="";
    for (int y=0;y<6;y++)
    {
      String zeile="";
      for (int x=0;x<7;x++)
      {
        // n counts the stone's pixels in the cell, innen and voll the pixels well inside its circle.
        int n=0, innen=0, voll=0, farbe=0;
        for (int i=0;i<xoff;i++)
          for (int j=0;j<yoff;j++)
          {
            int q=p[(cy+(5-y)*yoff+j)*b+cx+x*xoff+i]&0xFFFFFF;
            boolean stein=(q==SPIELER || q==COMPUTER);
            if (stein) { n++; farbe=q; }
            if ((2*i-xoff)*(2*i-xoff)+(2*j-yoff)*(2*j-yoff)<(xoff-8)*(xoff-8))
            {
              innen++;
              if (stein) voll++;
            }
          }
        char c=(n==0) ? '.' : (farbe==SPIELER) ? 'x' : 'o';
        if (n>0 && n<xoff*yoff/3) c='(';
        else if (n>0 && voll<innen) c=Character.toUpperCase(c);
        zeile+=c;
      }
      if (zeile.equals(".......")) break;
      s+=(y>0 ? "/" : "")+zeile;
    }
    return(s);
  }

  /**
   * Keys 0 to 9, as the host hands them on: Canvas.KEY_NUM0 to KEY_NUM9 are the digits' codes.
   */
  private void tasten(String folge)
  {
    for (int i=0;i<folge.length();i++) canvas.keyPressed(folge.charAt(i));
  }

  private Command befehl(String label) throws Exception
  {
    Method m=Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    for (Object c : (Vector)m.invoke(canvas))
      if (((Command)c).getLabel().equals(label)) return((Command)c);
    return(null);
  }

  @Test
  public void start() throws Exception
  {
    assertEquals("", brett());
    assertNotNull(befehl("New"));
    assertNotNull(befehl("About"));
    assertNotNull(befehl("Exit"));
    System.setProperty("microedition.locale", "de-DE");
    try { starte(); } finally { System.clearProperty("microedition.locale"); }
    assertNotNull(befehl("Neu"));
    assertNotNull(befehl("\u00dcber"));
    assertNotNull(befehl("Ende"));
  }

  @Test
  public void spielMitTasten() throws Exception
  {
    tasten("4");
    assertEquals("...x.../...o...", brett());
    tasten("890");
    assertEquals("...x.../...o...", brett());
    canvas.newGame();
    tasten("3333");
    String voll=brett();
    assertEquals("..xoo../..o..../..x..../..x..../..x..../..o....", voll);
    tasten("3");
    assertEquals(voll, brett());
  }

  @Test
  public void spielMitTippen() throws Exception
  {
    brett();
    int xoff=wert("xoff");
    canvas.pointerPressed(wert("cx")+2*xoff+xoff/2, wert("cy")+xoff);
    assertEquals("..x..../..o....", brett());
    // Taps right and just left of the board miss it.
    canvas.pointerPressed(wert("cx")+7*xoff, wert("cy")+xoff);
    canvas.pointerPressed(wert("cx")-1, wert("cy")+xoff);
    assertEquals("..x..../..o....", brett());
  }

  @Test
  public void computerZug() throws Exception
  {
    // It blocks the player's three in the first column.
    tasten("111");
    assertEquals("x..oo../x....../x....../o......", brett());
    // It takes its own four, and the game is over: the last key changes nothing.
    tasten("112");
    assertEquals("xOOOO../x....../x....../o....../x....../x......", brett());
  }

  @Test
  public void spielende() throws Exception
  {
    tasten("64377655");
    String ende=brett();
    assertEquals(".oxoxxx/..oXXXX/..oo.o./..o....", ende);
    tasten("1");
    assertEquals(ende, brett());
  }

  @Test
  public void neu() throws Exception
  {
    tasten("11111");
    midlet.commandAction(befehl("About"), canvas);
    anzeige(Alert.class);
    midlet.commandAction(befehl("New"), canvas);
    assertSame(canvas, anzeige(VierCanvas.class));
    assertEquals("", brett());
    tasten("4");
    assertEquals("...x.../...o...", brett());
  }

  @Test
  public void about() throws Exception
  {
    midlet.commandAction(befehl("About"), canvas);
    Alert alert=(Alert)anzeige(Alert.class);
    assertEquals("About 4wins", alert.getTitle());
    assertEquals("4 wins\nby\nMax Beispiel\nwww.beispiel.example", alert.getString());
    assertEquals(Alert.FOREVER, alert.getTimeout());
  }

  @Test
  public void exit() throws Exception
  {
    midlet.commandAction(befehl("Exit"), canvas);
    assertNull(MIDletBridge.getMIDletContext(midlet));
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
  }

  @Test
  public void monochrom() throws Exception
  {
    canvas.setColors(false);
    tasten("4");
    assertEquals("...x.../...(...", brett());
  }

  @Test
  public void fortsetzen() throws Exception
  {
    tasten("4");
    MIDletAccess zugriff=MIDletBridge.getMIDletAccess(midlet);
    zugriff.pauseApp();
    zugriff.startApp();
    assertEquals("", brett());
  }

  /**
   * A four in each remaining direction ends the game with the faces on it; spielende has a row.
   */
  @Test
  public void vierInJederRichtung() throws Exception
  {
    tasten("76227");
    assertEquals(".xOo.xx/.xO...x/..O..../..O....", brett());
    canvas.newGame();
    tasten("3134224");
    assertEquals("Xxxoo../.Xooo../.oXx.../...X...", brett());
    canvas.newGame();
    tasten("21112");
    assertEquals("xxoO.../xxO..../xO...../O......", brett());
  }
}

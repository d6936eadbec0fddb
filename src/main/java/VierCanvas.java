/*
 * Runs a seven-column, six-row four-in-a-row game on a MIDP Canvas. The human drops blau pieces by
 * key or pointer, and the computer answers with rot pieces. Status holds the board as
 * [column][row], with row 0 at the bottom. lege_stein both drops and lifts pieces, which lets
 * ziehe try moves in place and undo them. Pressed drives each turn: place a piece, repaint, check
 * gewonnen, then ask ziehe for a reply. gewonnen stores the end points of a winning line in the
 * xGewonnen/yGewonnen fields, and paint reads them once Ende is set.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class VierCanvas extends Canvas {
  private boolean m_fStandAlone = false;
  final static private int BREITE    =  7;
  final static private int HOEHE     =  6;
  final static private int GEWINN    =  4;
  final static private byte leer     =  0;
  final static private byte rot      =  1;
  final static private byte blau     =  2;

  private byte[][] Status;
  /**
   * Start cell and one-past-end cell of the line last found by gewonnen. The end lies GEWINN steps
   * from the start on each axis that moves, which paint relies on when it divides by 3.
   */
  private int xGewonnen0, yGewonnen0, xGewonnen1, yGewonnen1;

  private static int backColor   = 0xFFFFFF;
  private static int lineColor   = 0x000000;
  private static int player1Color= 0xFF0000;
  private static int player2Color= 0x0000FF;
  private static int smilyColor  = 0xFFFFFF;

  /**
   * Tallies filled by bewerte on each Wertung call. Index n counts four-cell windows holding n
   * pieces of one colour and none of the other, and windows with no pieces land in Rot[0].
   * Blau[GEWINN] also gains one for each blau window of three whose empty cell can be played now.
   */
  private int[] Blau, Rot;

  /**
   * Working is true while Pressed runs a turn, so input arriving meanwhile is ignored.
   */
  private boolean ColorDisplay, Working=false;
  private int xoff, yoff, cx, cy;
  private boolean Ende=false;

  /**
   * A column has room exactly when its top cell, row HOEHE-1, is empty.
   */
  private boolean Platz_in_Spalte(int nSpalte)
  {
    return(Status[nSpalte][HOEHE-1]==leer);
  }

  /**
   * Scans down from the top for the highest filled row y, ending at -1 in an empty column. With a
   * colour it stores the piece at y+1 and returns that row. With leer it clears row y, removing
   * the top piece. A drop needs room in the column, and a lift needs a piece there.
   */
  private int lege_stein(int nSpalte,byte c)
  {
    int y;
    for (y=HOEHE-1;y>=0;y--) if (Status[nSpalte][y]!=leer) break;
    if (c==leer) Status[nSpalte][y]=leer; else Status[nSpalte][++y]=c;
    return(y);
  }

  /**
   * Walks GEWINN cells from (x,y) in steps of (xVersch,yVersch). It returns early once both
   * colours appear, because such a window can complete for neither side. fLaufend notes an empty
   * cell that is playable now, meaning it is on row 0 or directly above a filled cell.
   */
  private void bewerte(int x, int y, int xVersch, int yVersch)
  {
    int bs=0, rs=0;
    boolean fLaufend=false;
    for (int i=0;i<GEWINN;i++)
    {
      switch (Status[x][y])
      {
	case   leer: if (y==0 || Status[x][y-1]!=leer) fLaufend=true; break;
	case   rot : if (++rs>0 && bs>0) return;     break;
	case  blau : if (++bs>0 && rs>0) return;     break;
      }
      x+=xVersch;
      y+=yVersch;
    }
    // Any window without blau counts for rot. For example, two blau and two leer adds one to
    // Blau[2].
    if (bs>0)
    {
      ++Blau[bs];
      if (fLaufend && bs==GEWINN-1) ++Blau[GEWINN];
    } else ++Rot[rs];
  }

  /**
   * Scores the position from rot's side over every horizontal, vertical and diagonal window of
   * GEWINN cells.
   */
  private long Wertung()
  {
    long Wert=0;
    for (int i=0;i<=GEWINN;i++) Blau[i]=Rot[i]=0;

    for (int x=0;x<BREITE;x++)
    {
      for (int y=0;y<=HOEHE-GEWINN;y++)
      {
        bewerte(x,y,0,1);
      }
    }

    for (int x=0;x<=BREITE-GEWINN;x++)
    {
      for (int y=0;y<HOEHE;y++)
        bewerte(x,y,1, 0);
      for (int y=0;y<=HOEHE-GEWINN;y++)
        bewerte(x,y,1, 1);
      for (int y=GEWINN-1;y<HOEHE;y++)
        bewerte(x,y,1,-1);
    }

    // Packs the tallies as decimal digits, longest runs first. With Rot[4..1] = 0,1,2,3 and Blau
    // all zero, Wert goes 0, 1, 12, 123. Each playable blau three then subtracts 5000.
    for (int i=GEWINN;i>0;i--) Wert=10*Wert+(Rot[i]-Blau[i]);
    return(Wert-5000*Blau[GEWINN]);
  }

  /**
   * Picks rot's column, returning an index in the range 0 to BREITE.
   */
  private int ziehe()
  {
    boolean Saeule[]=new boolean[BREITE];
    long nGesamtwertung;
    long nMax=-999999999;
    long nWertung=-99999999;
    long nWertungEvent;
    int nLieblingsSpalte=-1;

    // First pass: any rot drop that makes gewonnen report rot is returned at once. Every trial is
    // undone, so Status leaves the loop unchanged.
    for (int i=0;i<BREITE;i++)
    {
      Saeule[i]=false;
      if (Platz_in_Spalte(i))
      {
        lege_stein(i, rot);
	
	// Todesstoss?
	if (gewonnen()==rot)
	{
	  lege_stein(i, leer);
	  return(i);
	}

	// Wird Gegner letzten Schritt machen
	for (int k=0;k<BREITE;k++)
	{
	  if (Platz_in_Spalte(k))
	  {
	    lege_stein(k, blau);

	    // Todesstoss?
	    if (gewonnen()==blau)
	    {
	      Saeule[i]=true;
	    }
	    lege_stein(k, leer);
	  }
	}
	lege_stein(i, leer);
      }
    }

    // Second pass is a max-min-max search. For each rot column i, each blau reply k is scored by
    // rot's best follow-up j through Wertung. nWertung keeps the lowest such score over k, and the
    // i with the highest nWertung is chosen.
    for (int i=0;i<BREITE;i++)
    {
      if (Platz_in_Spalte(i))
      {
        int nMinSpalte=-1;
	lege_stein(i, rot);

	nWertung=99999999;
	for (int k=0;k<BREITE;k++)
	{
  	  if (Platz_in_Spalte(k))
  	  {
  	    nWertungEvent=-99999999;
	    lege_stein(k, blau);
	    for (int j=0;j<BREITE;j++)
	    {
	      if (Platz_in_Spalte(j))
	      {
		lege_stein(j, rot);
		nGesamtwertung=Wertung();
		if (nGesamtwertung>nWertungEvent) nWertungEvent=nGesamtwertung;
		lege_stein(j, leer);
	      }
	    }
	    if (nWertungEvent<nWertung) { nWertung=nWertungEvent; nMinSpalte=k; }
	    lege_stein(k, leer);
          }
        }
	if (nWertung>nMax) { nMax=nWertung; nLieblingsSpalte=i; }
	lege_stein(i, leer);
      }
    }

    // Reached, for instance, when every column is full. It tries random columns, then the first
    // open one, and returns BREITE when none has room.
    if (nLieblingsSpalte<0)
    {
      Random rnd = new Random();
      for (int j=0;j<100;j++)
      {
        int i=rnd.nextInt()%(BREITE-1);
	if (Platz_in_Spalte(i)) return(i);
      }
      for (int i=0;i<BREITE;i++)
        if (Platz_in_Spalte(i)) return(i);
      return(BREITE);
    }
    return(nLieblingsSpalte);
  }

  /**
   * Clears every cell to leer and resets Ende so that Pressed accepts moves again.
   */
  public void newGame()
  {
    for (int i=0;i<BREITE;i++)
      for (int j=0;j<HOEHE;j++)
        Status[i][j]=leer;
    Ende=false;
    repaint();
  }

  public VierCanvas()
  {
    Status=new byte[BREITE][HOEHE];
    Blau=new int[GEWINN+1];
    Rot=new int[GEWINN+1];
  }

  public void setColors(boolean fColor)
  {
    ColorDisplay=fColor;
  }
  
  /**
   * Cell size is the smaller of the width-per-column and height-per-row. For a 176x208 screen,
   * xoff is 175/7 = 25 and yoff is 207/6 = 34, so both become 25; then cx = 0 and cy = 29.
   * pointerPressed reuses these values.
   */
  public void paint(Graphics g)
  {
    xoff=(getWidth()-1)/BREITE;
    yoff=(getHeight()-1)/HOEHE;
    if (xoff>yoff) xoff=yoff; else yoff=xoff;
    cx=(getWidth()-xoff*BREITE)/2;
    cy=(getHeight()-yoff*HOEHE)/2;
    g.setColor(backColor);
    g.fillRect(0,0,getWidth(),getHeight());
    g.setColor(backColor);
    g.fillRect(cx,cy,xoff*BREITE,yoff*HOEHE);
    g.setColor(lineColor);
    g.drawLine(cx,cy+yoff*HOEHE,cx+xoff*BREITE,cy+yoff*HOEHE);
    for (int i=0;i<=BREITE;i++)
    {
      g.drawLine(cx+i*xoff,cy,cx+i*xoff,cy+yoff*HOEHE);
    }
    // Screen row j counts from the top, so it shows Status row HOEHE-j-1, which puts row 0 lowest.
    for (int i=0;i<BREITE;i++)
    {
      for (int j=0;j<HOEHE;j++)
      {
        switch (Status[i][HOEHE-j-1])
        {
	  case blau:
            g.setColor(player1Color);
	    if (Status[i][HOEHE-j-1]==blau || ColorDisplay)
	      g.fillArc(cx+i*xoff+1,cy+j*yoff+1,xoff-2,yoff-2, 0, 360);
	    else  
	      g.drawArc(cx+i*xoff+1,cy+j*yoff+1,xoff-2,yoff-2, 0, 360);
	    break;
	  case rot:
            g.setColor(player2Color);
	    if (Status[i][HOEHE-j-1]==blau || ColorDisplay)
	      g.fillArc(cx+i*xoff+1,cy+j*yoff+1,xoff-2,yoff-2, 0, 360);
	    else  
	      g.drawArc(cx+i*xoff+1,cy+j*yoff+1,xoff-2,yoff-2, 0, 360);
	    break;
	}
      }
    }
    // Draws a smiley face (two eyes and a mouth arc) on each of the GEWINN cells of the recorded
    // line, flipping the row as for the pieces.
    if (Ende)
    {
      if (ColorDisplay || gewonnen()==blau) g.setColor(smilyColor); else
        g.setColor(player1Color);
      for (int i=0;i<GEWINN;i++)
      {
        // The delta is 4, -4 or 0, so the step computed by dividing it by 3 is 1, -1 or 0.
        int x=xGewonnen0+(xGewonnen1-xGewonnen0)/3*i;
        int y=HOEHE-(yGewonnen0+(yGewonnen1-yGewonnen0)/3*i+1);
        g.drawArc(cx+x*xoff+1+2*xoff/10,cy+y*yoff+1+yoff/4,(xoff-2)/5,(yoff-2)/5, 0, 360);
        g.drawArc(cx+x*xoff+1+6*xoff/10,cy+y*yoff+1+yoff/4,(xoff-2)/5,(yoff-2)/5, 0, 360);
        g.drawArc(cx+x*xoff+1+(xoff-2)/6,cy+y*yoff+1+(yoff-2)/6,2*(xoff-2)/3,2*(yoff-2)/3, -20, -140);
      }
    }
  }

  /**
   * Checks horizontal, vertical, then both diagonal lines, and returns the colour of the first run
   * of GEWINN equal non-leer cells, or leer if there is none. Start ranges keep x+i and y±i on the
   * board.
   */
  private byte gewonnen()
  {
    byte ch;

    // waagerecht
    for (int x=0;x<=BREITE-GEWINN;x++)
    {
      for (int y=0;y<HOEHE;y++)
      {
        if ((ch=Status[x][y])==leer) continue;
        int i;
        for (i=1;i<GEWINN && Status[x+i][y]==ch;)
	  i++;
	if (i==GEWINN) 
	{
	  xGewonnen0=x;
	  yGewonnen0=y;
	  xGewonnen1=x+i;
	  yGewonnen1=y;
	  return(ch);
	}
      }
    }

    // senkrecht
    for (int x=0;x<BREITE;x++)
    {
      // The vertical scan stops at the first leer cell in a column, since pieces stack from row 0.
      for (int y=0;y<=HOEHE-GEWINN && (ch=Status[x][y])!=leer;y++)
      {
        int i;
        for (i=1;i<GEWINN && Status[x][y+i]==ch;)
	  i++;
	if (i==GEWINN)
	{
	  xGewonnen0=x;
	  yGewonnen0=y;
	  xGewonnen1=x;
	  yGewonnen1=y+i;
	  return(ch);
	}
      }
    }

    // links/up/rechts/down
    for (int x=0;x<=BREITE-GEWINN;x++)
    {
      for (int y=0;y<=HOEHE-GEWINN;y++)
      {
        if ((ch=Status[x][y])==leer) continue;
        int i;
        for (i=1;i<GEWINN && Status[x+i][y+i]==ch;)
	  i++;
	if (i==GEWINN)
	{
	  xGewonnen0=x;
	  yGewonnen0=y;
	  xGewonnen1=x+i;
	  yGewonnen1=y+i;
	  return(ch);
	}
      }
    }

    // links/down/rechts/up
    for (int x=0;x<=BREITE-GEWINN;x++)
    {
      for (int y=GEWINN-1;y<HOEHE;y++)
      {
        if ((ch=Status[x][y])==leer) continue;
        int i;
        for (i=1;i<GEWINN && Status[x+i][y-i]==ch;)
	  i++;
	if (i==GEWINN)
	{
	  xGewonnen0=x;
	  yGewonnen0=y;
	  xGewonnen1=x+i;
	  yGewonnen1=y-i;
	  return(ch);
	}
      }
    }

    return(leer);
  }

  /**
   * Keys 1 to 7 pick columns 0 to 6. Keys 0, 8 and 9 produce numbers at or above BREITE, which
   * Pressed rejects.
   */
  public void keyPressed(int keyCode)
  {
    switch (keyCode)
    {
      case Canvas.KEY_NUM0:
      	Pressed(9);
      	break;
      case Canvas.KEY_NUM1:
      	Pressed(0);
      	break;
      case Canvas.KEY_NUM2:
      	Pressed(1);
      	break;
      case Canvas.KEY_NUM3:
      	Pressed(2);
      	break;
      case Canvas.KEY_NUM4:
      	Pressed(3);
      	break;
      case Canvas.KEY_NUM5:
      	Pressed(4);
      	break;
      case Canvas.KEY_NUM6:
      	Pressed(5);
      	break;
      case Canvas.KEY_NUM7:
      	Pressed(6);
      	break;
      case Canvas.KEY_NUM8:
      	Pressed(7);
      	break;
      case Canvas.KEY_NUM9:
      	Pressed(8);
      	break;
    } 
  }

  /**
   * Converts a tap to a column using the offset and cell size from the last paint. Taps right of
   * the grid give a column that Pressed rejects.
   */
  public void pointerPressed(int x, int y)
  {
    if (x>=cx) Pressed((x-cx)/xoff);
  }
  
  private void Pressed( int n )
  { 
    if (Ende) return;
    if (n>=0 && n<BREITE && Platz_in_Spalte(n) && !Working)
    {
      lege_stein(n, blau);
      // serviceRepaints makes the blau piece visible before ziehe's search starts.
      Working=true;
      repaint();
      serviceRepaints();
      if (gewonnen()==blau)
      {
        Ende=true;
        repaint();
      } else
      {
        // The computer replies only when blau has not won. Once Ende is set, input is blocked
        // until newGame.
        lege_stein(ziehe(), rot);
        repaint();
        if (gewonnen()==rot) Ende=true;
      }
      Working=false;
    }
  }
}

/*
 * Runs a two-hand card game on a 128x160 canvas. The player and the device (the mobile) lay cards
 * face down while claiming a rank, and either side may doubt the other's claim. Cards are strings
 * of suit * 100 + rank held in five Vectors: dealCards fills myCards and mobileCards, keyPressed
 * moves the player's cards into pickedCards and then into doubtCards (the pile) and shownCards
 * (the last play), and returnCards hands the pile to whichever side loses a doubt. The mobile's
 * decisions are made inside paint, which calls checkDoubt and mobileTurn; resultShown,
 * cardsRevealed and mobileClaims make later repaints show an outcome rather than decide it again.
 * A thread started in the constructor steps the card animation and repaints about every 30 ms
 * while the canvas is shown, and sleeps between hideNotify and showNotify, while saveState and
 * loadState pack the flags, counters and all five card lists into one byte array.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable drives the animation thread; the CommandListener handler is empty because soft keys are
 * read as raw key codes in keyPressed.
 */
final class CardGameCanvas extends Canvas
  implements Runnable, CommandListener {

    /**
     * Loads every image, then starts the game thread last so run sees all fields set; run finds
     * visible false and waits until showNotify wakes it. No cards are dealt here: loadState or the
     * level-advance key in keyPressed does that.
     */
    public CardGameCanvas(MainClass midlet)
    {
        
        setFullScreenMode(true);
        // All loads share one try, so the first resource that fails to load skips every later load
        // and leaves those images null; the stack trace is printed and construction carries on.
        try
        {
            tableImage      = Image.createImage("/newimages/2.png");
            
            kingImage       = Image.createImage("/king.png");
            queenImage      = Image.createImage("/QUEEN.png");
            jackImage       = Image.createImage("/jack.png");
            
            backdropImage   = Image.createImage("/newimages/3.png");
            cardBackImage   = Image.createImage("/01.png");
            oneImage        = Image.createImage("/one.png");
            zeroImage       = Image.createImage("/zero.png");
            upArrowImage    = Image.createImage("/upArrow.png");
            downArrowImage  = Image.createImage("/downArrow.png");

            // Index i holds rank i + 1 in rankImages and cardFaces, each with a selected variant
            // that drawHand uses on the last card of the hand.
            for(byte i = 0; i < 13; i++) {
                cardFaces[i] = Image.createImage("/sb" + (i + 1) + ".png");
                rankImages[i] = Image.createImage("/sr" + (i + 1) + ".png");
                cardFacesSelected[i] = Image.createImage("/sbR" + (i + 1) + ".png");
                rankImagesSelected[i] = Image.createImage("/srR" + (i + 1) + ".png");
            }

            // Index i holds suit i + 1, so a card's suit digit minus one selects the image.
            for(byte i = 0; i < 4; i++)
            {
                suitIcons[i] = Image.createImage("/sc" + (i + 1) + ".png");
                suitIconsSelected[i] = Image.createImage("/scR" + (i + 1) + ".png");
                suitBackgrounds[i] = Image.createImage("/bc" + (i + 1) + ".png");
            }
        }
        catch(IOException e) { e.printStackTrace(); }
        this.midlet = midlet;
        random = new Random();
        // screenState 1 is normal play, which updateCommands maps to the Pick and Options labels.
        screenState = 1;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        gameThread = new Thread(this);
        gameThread.start();
    }

    // Cards are encoded as suit * 100 + rank (suit 1..4, rank 1..13)
    public void dealCards()
    {
        // Deals 26 cards to each hand by rejection sampling: a random value in 0..999 is kept only
        // if it is a valid code not yet dealt in this pass. For example nextInt() returning -4207
        // gives -207, flipped to 207, which is suit 2 rank 7 and goes to the current hand.
        dealCounter = 26;
        Vector vector = new Vector();
        int i = 0;
        // Hand 0 fills myCards and hand 1 mobileCards; vector records the codes dealt in this
        // pass, so neither hand repeats one of them.
        for(byte hand = 0; hand < 2; hand++)
        {
            for(; dealCounter > 0;)
            {
                i = random.nextInt() % 1000;
                // The remainder keeps the sign of nextInt(), so a negative one is flipped to land
                // in 0..999.
                if(i < 0)
                    i *= -1;
                if(((i >= 101 && i <= 113) || (i >= 201 && i <= 213) || (i >= 301 && i <= 313) || (i >= 401 && i <= 413)) && !vector.contains(String.valueOf(i)))
                {
                    if(hand == 0)
                        myCards.addElement(String.valueOf(i));
                    else
                        mobileCards.addElement(String.valueOf(i));
                    vector.addElement(String.valueOf(i));
                    dealCounter--;
                }
            }

            // Restores the count for the second hand.
            dealCounter = 26;
        }

        // vector now tracks only the extra cards drawn below.
        vector.removeAllElements();
        // Each hand gets (level - 1) * 4 extra cards: none at level 1, 8 at level 3, 16 at level
        // 5.
        byte extraCards = (byte)((level - 1) * 4);
        for(byte hand = 0; hand < 2; hand++)
        {
            for(; extraCards > 0;)
            {
                i = random.nextInt() % 1000;
                if(i < 0)
                    i *= -1;
                if(((i >= 101 && i <= 113) || (i >= 201 && i <= 213) || (i >= 301 && i <= 313) || (i >= 401 && i <= 413)) && !vector.contains(String.valueOf(i)))
                {
                    if(hand == 0)
                        myCards.addElement(String.valueOf(i));
                    else
                        mobileCards.addElement(String.valueOf(i));
                    vector.addElement(String.valueOf(i));
                    extraCards--;
                }
            }

            extraCards = (byte)((level - 1) * 4);
        }

        vector.removeAllElements();
        // Counts are refreshed for the mobile's logic and the player's hand is put in rank order
        // before it is first drawn.
        countRanks();
        sortMyCards();

    }
/**
 * Stores c as the label for slot 0 (left) or 1 (right); paint draws whatever these slots hold, and
 * other slot numbers are ignored.
 */
public void setSoftKey(Command c, int i)
{
  if (i == 0)
    this.leftCommand = c;
  else if (i == 1)
    this.rightCommand = c;
}
public void addCommand(Command cmd)
{
  // Soft key labels are drawn in paint() instead
}
/**
 * Empties slot i whatever c is, so the command passed has no effect on which label goes.
 */
public void clearSoftKey(Command c, int i)
{
  if (i == 0)
    this.leftCommand = null;
  else if (i == 1)
    this.rightCommand = null;
}


    /**
     * Rebuilds both 13-entry rank tallies from zero, indexed by rank - 1; for example a hand of
     * 105, 305 and 412 gives myRankCounts[4] = 2 and myRankCounts[11] = 1.
     */
    public void countRanks()
    {
        byte rank = 0;
        for(byte i2 = 0; i2 < 13; i2++)
        {
            myRankCounts[i2] = 0;
            mobileRankCounts[i2] = 0;
        }

        for(int j2 = 0; j2 < mobileCards.size(); j2++)
        {
            rank =(byte) (Integer.parseInt(mobileCards.elementAt(j2).toString()) % 100);
            mobileRankCounts[rank - 1] = (byte)(mobileRankCounts[rank - 1] + 1);
        }

        for(int k2 = 0; k2 < myCards.size(); k2++)
        {
            rank = (byte)(Integer.parseInt(myCards.elementAt(k2).toString()) % 100);
            myRankCounts[rank - 1] = (byte)(myRankCounts[rank - 1] + 1);
        }

    }

    /**
     * Orders myCards by rank only, comparing code % 100, through a temporary int array that is
     * dropped afterwards. The exchange sort compares each later slot with slot i and swaps when
     * the later rank is lower, so 305, 112, 201 becomes 201, 305, 112; cards of equal rank get no
     * defined suit order.
     */
    public void sortMyCards()
    {
        // sortedValues is set to null at the end, so each call allocates an array sized to the
        // current hand.
        if (sortedValues== null)
             sortedValues = new int[myCards.size()];

      for (byte i = 0; i < sortedValues.length; i++)
            sortedValues[i] = Integer.parseInt(String.valueOf(myCards.elementAt(i)));

      for (byte i = 0; i < sortedValues.length - 1; i++)
            for (byte j = (byte)(i + 1); j < sortedValues.length; j++)
                if (sortedValues[j] % 100 < sortedValues[i] % 100)
                {
                    int temp = sortedValues[j];
                    sortedValues[j] = sortedValues[i];
                    sortedValues[i] = temp;
                }

      // The hand is rebuilt as strings because every other method reads cards through toString or
      // parseInt.
      myCards.removeAllElements();
      for (byte i = 0; i < sortedValues.length; i++)
            myCards.addElement(String.valueOf(sortedValues[i]));
            
            sortedValues = null;
          System.gc();
        

    }

    /**
     * Draws a window of at most nine cards starting at handOffset: all but the last as 11-pixel
     * strips with a small suit icon and rank glyph, and the last at the full 33-pixel width with a
     * picture and the selected suit and rank marks. With nine cards visible the strips start at x
     * 3, 14, ... 80 and the full card at 91, reaching x 124.
     */
    public void drawHand(Graphics g)
    {
        if(myCards.size() > 9)
            visibleCards = 9;
        else
            visibleCards = (byte)myCards.size();
        byte x = 3;
        int top = 76;
        int stripWidth = 11;
        int markOffset = 25;
        int cardWidth = 33;
        byte cardIndex = handOffset;
        // Backgrounds come first, white boxes with black borders for the strips and then one for
        // the full card, so the glyph loop below paints over them.
        for(byte i = 0; visibleCards - 1 > i; i++)
        {
            g.setColor(0, 0, 0);
            g.drawRect(x, top, stripWidth, 54);
            g.setColor(255, 255, 255);
            g.fillRect(x + 1, top + 1, stripWidth - 1, 53);
            x += stripWidth;
        }

        // An empty hand leaves visibleCards at 0, so no card box or glyph is drawn.
        if(myCards.size() != 0)
        {
            g.setColor(0, 0, 0);
            g.drawRect(x, top, cardWidth, 54);
            g.setColor(255, 255, 255);
            g.fillRect(x + 1, top + 1, cardWidth - 1, 53);
        }
        byte cardX = 3;
        for(byte i = 0; i < visibleCards; i++)
        {
            // Pulls handOffset back to myCards.size() - visibleCards after the hand shrinks,
            // moving cardIndex with it, so cardIndex stays a valid index.
            if(myCards.size() >= 9)
                for(; handOffset > myCards.size() - visibleCards; cardIndex--)
                    handOffset--;

            // code / 100 is the suit and code % 100 the rank, so 412 is suit 4 rank 12.
            short code = (short)Integer.parseInt(myCards.elementAt(cardIndex).toString());
            // An exception while drawing this card is swallowed, so the remaining strips are still
            // drawn.
            try
            {
                byte suit = (byte)(code / 100);
                short rank = (byte)(code % 100);
                // Only the rightmost visible card gets a picture: the jack, queen or king image
                // for ranks 11 to 13, otherwise the suit background.
                if(i == visibleCards - 1)
                {
                    if(rank == 11)
                        g.drawImage(jackImage, cardX + 9, top + 13, Graphics.TOP | Graphics.LEFT);
                    else
                    if(rank == 12)
                        g.drawImage(queenImage, cardX + 9, top + 13, Graphics.TOP | Graphics.LEFT);
                    else
                    if(rank == 13)
                        g.drawImage(kingImage, cardX + 9, top + 13, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(suitBackgrounds[suit - 1], cardX + 9, top + 13, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(suitIconsSelected[suit - 1], cardX + markOffset, top + 27, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(suitIcons[suit - 1], cardX + 3, top + 12, Graphics.TOP | Graphics.LEFT);
                // Suits 1 and 2 take the rank glyph from rankImages and suits 3 and 4 from
                // cardFaces; rank 10 is shifted one pixel left in both.
                switch(suit)
                {
                case 1:
                case 2:
                {
                    if(rank == 10)
                        g.drawImage(rankImages[rank - 1], cardX + 2, top + 4, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(rankImages[rank - 1], cardX + 3, top + 4, Graphics.TOP | Graphics.LEFT);
                    if(i == visibleCards - 1)
                        g.drawImage(rankImagesSelected[rank - 1], cardX + markOffset, top + 39, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3:
                case 4:
                {
                    if(rank == 10)
                        g.drawImage(cardFaces[rank - 1], cardX + 2, top + 4, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(cardFaces[rank - 1], cardX + 3, top + 4, Graphics.TOP | Graphics.LEFT);
                    if(i == visibleCards - 1)
                        g.drawImage(cardFacesSelected[rank - 1], cardX + markOffset, top + 39, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                }
            }
            catch(Exception exception) { }
            cardX += stripWidth;
            cardIndex++;
        }

    }

    /**
     * Empty because soft keys arrive as raw key codes in keyPressed and addCommand keeps every
     * Command away from the platform.
     */
    public void commandAction(Command command, Displayable displayable)
    {
    }

    /**
     * The code pairs -6 and -7 with the left and right soft key labels drawn by paint, -1..-4 with
     * up, down, left and right, and -5 with select.
     */
    public void keyPressed(int key)
    {
        // Once a level has ended only the two soft keys and 5 act, and every key returns before
        // reaching the play handling below.
        if(levelOver)
        {
            switch(key)
            {
            // Right soft key: Exit quits when the game is over, otherwise it pauses the midlet and
            // calls navigateTo(1).
            case -7:
                if(gameOver) {
                    midlet.exitApp();
                }
                else if(levelOver) {
                    midlet.pauseApp();
                    midlet.navigateTo(1);
                }
                return;
                // Left soft key or 5: on the game-over screen it calls navigateTo(1); after a
                // level it raises both level counters, swaps the Next and Pause labels for Pick
                // and Options, and deals a fresh hand.
                case -6:
                case KEY_NUM5:
                 if(gameOver){
                     midlet.navigateTo(1);
                        return;
                 }
                if(levelOver)
                {
                    // midlet.level and level move together; paint checks midlet.level for the
                    // score award and level for the game-over rule.
                    midlet.level++;
                    level = (byte)(level + 1);
                    clearSoftKey(nextCommand, 0);
                    clearSoftKey(pauseCommand, 1);
                    setSoftKey(pickCommand, 0);
                    setSoftKey(optionsCommand, 1);
                    screenState = 1;
                    // resetGame empties every card list first, so dealCards starts from empty
                    // hands; the scores carry over.
                    resetGame();
                    dealCards();
                    return;
                }
            default:
                return;

            }
        }
        // While the mobile's turn or a result is on screen (showingCards), only the confirm keys
        // in the else branch after this switch are handled.
        if(!showingCards)
            switch(key)
            {
            default:
                break;

            // Down moves the menu highlight through its five rows, wrapping from 4 to 0, or while
            // picking steps the claimed rank, wrapping from 13 to 1.
            case KEY_NUM8:
            case -2:
                if(menuOpen)
                {
                    if(menuIndex == 4)
                    {
                        menuIndex = 0;
                    }
                    else
                    {
                        menuIndex = (byte)(menuIndex + 1);
                    }
                }
                else
                if(pickingCards)
                    if(currentRank == 13) {
                        currentRank = 1;
                    }
                    else {
                        currentRank = (byte)(currentRank + 1);
                    }
                break;
            // Left moves the cursor within the window; at position 0 it scrolls the window back
            // one card, and when the window already starts at the first card a sound plays
            // instead.
            case -3:
            case KEY_NUM4:
                if(menuOpen || pickingCards || passing) {
                    break; 
                }
                if(cursorIndex == 0) {
                    if(handOffset > 0) {
                        handOffset--;
                    }
                    else {
                        if(midlet.soundEnabled)
                            midlet.playSound(0);
                    }
                } else if(cursorIndex > 0) {
                    cursorIndex--;
                }
                break;
            // Right: with nine or more cards the cursor runs to position 8 and further presses
            // scroll the window, with a sound once it reaches the end. With fewer cards the cursor
            // stops on the last card.
            case -4:
            case KEY_NUM6:
                if(menuOpen || pickingCards || passing)
                    break; 
                if(myCards.size() >= 9)
                {
                    if(handOffset == myCards.size() - 9)
                    {
                        if(midlet.soundEnabled)
                        {
                            if(cursorIndex >= 8)
                            {
                                System.out.println("selectedCard: " + cursorIndex);
                                midlet.playSound(0);
                            }
                        }
                    }
                    if(cursorIndex == 8) {
                        // handOffset may pass myCards.size() - 9 here; the clamp in drawHand pulls
                        // it back on the next paint.
                        handOffset++;
                    }
                    else if(cursorIndex < 8) {
                        cursorIndex++;
                    }
                }
                else {
                    if(cursorIndex == myCards.size() - 1) {
                        break;
                    }
                    cursorIndex++;
                }
                break;
            // Confirm keys: the first active mode among doubtMode, menuOpen, passing and
            // pickingCards decides the action; with none active the key picks the card under the
            // cursor.
            case -5:
            case KEY_NUM5:
            case -6:
                try
                {
                    if((menuOpen || pickingCards || doubtMode || passing))
                    {
                         // The result of the player's doubt has been shown. If the mobile was
                         // caught the player keeps the turn; otherwise the two-turn counters
                         // advance and the turn passes to the mobile, with shownCards emptied for
                         // its play.
                         if(doubtMode) {
                             if(mobileCaught)
                             {
                                 showingCards = false;
                                 playerTurn = true;
                                 clearSoftKey(okCommand, 0);
                                 removeCommand(emptyCommand);
                                  
                                 setSoftKey(pickCommand, 0);
                                 setSoftKey(optionsCommand, 1);
                                 screenState = 1;
                             }
                             else
                             {
                                 // mobileSkipping stays set for two turns after the mobile passes,
                                 // and doubtRound likewise for two turns after the player passes;
                                 // while both hold, the next claim starts a new round.
                                 if(mobileSkipping)
                                     pendingTurns++;
                                 if(pendingTurns == 2)
                                     mobileSkipping = false;
                                 if(doubtRound)
                                     roundCounter++;  
                                 if(roundCounter == 2)
                                     doubtRound = false;
                                 showingCards = true;
                                 playerTurn = false;
                                 shownCards.removeAllElements();
                                 screenState = 6;
                             }
                         doubtMode = false;
                         return;
                           
                         } 
                         // Menu rows by menuIndex: 0 Show All, 1 Pass or Show, 2 Doubt, 3 Pause, 4
                         // Cancel, in the order paint draws them.
                         if(menuOpen) {
                             switch(menuIndex) {
                                
                             case 3:
                                 // paused makes run keep the midlet's menu list on screen until
                                 // showNotify clears it.
                                 paused = true;
                                 menuOpen = false;
                                 screenState = 1;
                                 midlet.pauseApp();
                                 midlet.navigateTo(1);
                                 midlet.display.setCurrent(midlet.menuList);
                                 break;  
                             case 4:
                                 
                                   menuOpen = false;
                                   menuIndex = 0;
                                   clearSoftKey(okCommand, 0);
                                   removeCommand(emptyCommand);
                                   
                                   setSoftKey(pickCommand, 0);
                                   setSoftKey(optionsCommand, 1);
                                   
                                   screenState = 1;
                                   return;
                            
                                case 0:
                                   // Show All: passing makes paint draw the per-rank count grid
                                   // until the next confirm.
                                   passing = true;
                                   menuOpen = false;
                                   pickingCards = false;
                                   screenState = 6; 
                                   
                                   break;
                             case 1:
                                 
                                 // With nothing picked the row is Pass: a new doubtRound begins,
                                 // lastRank and the picker reset, and the turn goes to the mobile.
                                 // With cards picked it is Show, which opens the rank picker on
                                 // screen 3 to name the claim.
                                 if(pickedCount == 0) {
                                     if(mobileSkipping) {
                                        pendingTurns++;
                                         
                                     }
                                     if(pendingTurns == 2) {
                                        mobileSkipping = false;
                                    }
                                    roundCounter = 0;
                                    afterDoubt = true;
                                    doubtRound = true;
                                    showingCards = true;
                                    showDeclaredRank = true;
                                     currentRank = 1;  
                                    lastRank = 0;
                                    shownCards.removeAllElements();
                                    cardsChanged = false;
                                    screenState = 6;
                                     
                                 } else {
                                     
                                     pickingCards = true;
                                     removeCommand(emptyCommand);
                                     
                                     setSoftKey(backCommand, 1);
                                     screenState = 3;
                                    
                                 }
                                 
                                 menuOpen = false;
                                 menuIndex = 0;
                                 passing = false;
                                 doubtMode = false;
                                 // Both random traits of the mobile are rolled again, each into
                                 // 0..999, on every Pass or Show; decideDoubt reads mobileStrength
                                 // and mobileTurn reads mobileLuck.
                                 mobileStrength = random.nextInt() % 1000;
                                 if(mobileStrength < 0)
                                     mobileStrength *= -1;
                                 mobileLuck = random.nextInt() % 1000;
                                 if(mobileLuck < 0)
                                     mobileLuck *= -1;
                             break;
                             case 2:
                                // Doubt is allowed only on the player's turn while cardsChanged is
                                // false, the same test drawCursor uses to black out the row.
                                if(cardsChanged == false && playerTurn == true)
                                {
                                                                        
                                    // Each card of the mobile's last play is checked against
                                    // declaredRank: a match gives the pile to the player and sets
                                    // forceNextRank so the mobile opens the next round, while the
                                    // first mismatch gives the pile to the mobile, sets
                                    // mobileCaught and ends the loop. substring(1) drops the suit
                                    // digit, so "307" reads as 7.
                                    for(byte i = 0; i < shownCards.size(); i++)
                                    {
                                        byte rank = (byte)Integer.parseInt(((String) shownCards.elementAt(i)).substring(1));
                                        if(declaredRank == rank)
                                        {
                                            forceNextRank = true;
                                            showDeclaredRank = true;
                                            mobileCaught = false;   
                                            returnCards(true);
                                            // animState 2 moves the card back from (54,5) by -4
                                            // and +2 per frame until y reaches 30: thirteen
                                            // frames, ending at (2,31).
                                            animState = 2;
                                            animX = 54;
                                            animY = 5;
                                        }
                                        else
                                        {
                                            returnCards(false);
                                            mobileCaught = true;
                                            
                                            if(midlet.soundEnabled)
                                             {
                                                 System.out.println("play sound called  1");
                                                 midlet.playSound(1);
                                             }
                                            animState = 3;
                                            break;    
                                        }
                                    }
                                    // doubtMode makes paint show the mobile's cards grouped by
                                    // rank and holds the result until the next confirm.
                                    doubtMode = true;
                                    menuOpen = false;
                                    menuIndex = 0;
                                    animating = true;
                                    screenState = 6;
                                      
                                }
                                 break; 
                             }
                             break;
                         }
                         // Any confirm closes the Show All grid and returns to normal play.
                         if(passing)
                         {
                             passing = false;
                             
                             clearSoftKey(okCommand, 0);
                             removeCommand(emptyCommand);
                             
                             setSoftKey(pickCommand, 0);
                             setSoftKey(optionsCommand, 1);
                             screenState = 1;
                             break;
                         }
                        // Confirms a claim of pickedCount cards as currentRank. lying is set when
                        // the claim is allowed: any rank opens a new round (both sides passed,
                        // mobile just caught, or turnNumber 1); after a mobile pass the rank must
                        // equal currentTurnRank; otherwise it must equal the mobile's
                        // declaredRank.
                        if(pickingCards)
                        {
                            byte i = 0;
                            selectedCount = pickedCount;
                            lastRank = currentRank;
                            // The old pile is dropped when both sides have passed.
                            if (doubtRound && mobileSkipping) {
                                doubtCards.removeAllElements();
                                
                            }
                                                                     
                            if((doubtRound && mobileSkipping) || (mobileCaught) || (turnNumber == 1)){
                                lying = true;
                                turnNumber = 1;
                                
                            }
                              else if(declaredRank == 0){
                                  if(currentRank == currentTurnRank) {
                                      lying = true; 
                                  }
                                                                   
                              } else if(currentRank == declaredRank) {
                                  lying = true;
                              }
                             
                           // Accepted: the picked cards go to both the pile and shownCards, the
                           // picker resets and the turn passes to the mobile, while
                           // currentTurnRank keeps the claimed rank, which a claim after a mobile
                           // pass must repeat.
                           if(lying){ 
                                   clearSoftKey(backCommand, 1);
                                   screenState = 6;
                               
                                if(mobileSkipping)
                                    pendingTurns++;
                                if(pendingTurns == 2)
                                    mobileSkipping = false;
                                if(doubtRound) {
                                    roundCounter++;
                                }
                                if(roundCounter == 2) {
                                    doubtRound = false;
                                }
                                shownCards.removeAllElements();
                                
                                    while(pickedCount > 0)
                                    {
                                        
                                        doubtCards.addElement(pickedCards.elementAt(i));
                                        shownCards.addElement(pickedCards.elementAt(i));
                                        i++;
                                        pickedCount--;
                                    }
                                
                                // animState 1 moves the card back from (10,15) by +4 and -2 per
                                // frame until y is at most 10: three frames, ending at (22,9).
                                animX = 10;
                                animY = 15;
                                animState = 1;
                                menuOpen = false;
                                pickingCards = false;
                                passing = false;
                                pickedCount = 0;
                                menuIndex = 0;
                                currentRank = 1;
                                pickedCards.removeAllElements();
                                showingCards = true;
                                playerTurn = false;
                                currentTurnRank = lastRank;
                                lying = false;
                                cardsRevealed = false;
                                mobileCaught = false;
                                showDeclaredRank = true;
                                animating = true;
                                break;
                           }
                               // Refused: an alert names the rank required, declaredRank or, after
                               // a mobile pass, currentTurnRank, with 1, 11, 12 and 13 shown as A,
                               // J, Q and K.
                               showingCards = false;
                               byte turnRank = 0;
                               if(declaredRank != 0)
                                   turnRank = declaredRank;
                               else
                                   turnRank = currentTurnRank;
                        
                                  switch(turnRank)
                               {
                                    case 1:
                                         midlet.showAlert("Say according to turn or say pass and the turn is A");
                                    break;
                                    case 11:
                                         midlet.showAlert("Say according to turn or say pass and the turn is J");
                                    break;
                                    case 12:
                                         midlet.showAlert("Say according to turn or say pass and the turn is Q");
                                    break;
                                    case 13:
                                         midlet.showAlert("Say according to turn or say pass and the turn is K");
                                    break;
                                    default:
                                         midlet.showAlert("Say according to turn or say pass and the turn is " + turnRank);
                                    break;
                               }
                        }
                        break;
                    }
                    
                        // No mode active: the card under the cursor moves into pickedCards, up to
                        // eight cards per claim.
                        if(pickedCount < 8)
                        {
                            if(myCards.size() > 0)
                            {
                                pickCard();
                                break;
                            }
                            midlet.showAlert("You cards over.");
                            break;
                        }
                        midlet.showAlert("You can select only 8 cards.");
                        break;
                    
                }
                catch(Exception exception) { }
                break;

            // Right soft key opens the menu from normal play, or while picking cancels the claim.
            case -7:
                if(!menuOpen && !pickingCards && !passing)
                {
                    menuOpen = true;
                    clearSoftKey(optionsCommand, 1);
                    clearSoftKey(pickCommand, 0);
                    
                    setSoftKey(okCommand, 0);
                    screenState = 2;
                    break;
                }
                if(pickingCards)
                {
                    // Cancel the selection: return the picked cards to the hand
                    for(byte i = 0; i < pickedCount; i++)
                        myCards.addElement(String.valueOf(pickedCards.elementAt(i)));
                    pickedCards.removeAllElements();
                    pickedCount = 0;
                    pickingCards = false;
                    // The returned cards were appended at the end, so the hand is sorted again.
                    sortMyCards();
                    menuOpen = false;
                    // cardsChanged decides whether Doubt is offered; while nextRoundPending is set
                    // after a mobile pass it stays unavailable.
                    if(nextRoundPending)
                        cardsChanged = true;
                    else
                        cardsChanged = false;
                    clearSoftKey(okCommand, 0);
                    removeCommand(emptyCommand);
                    clearSoftKey(backCommand, 1);
                    setSoftKey(pickCommand, 0);
                    setSoftKey(optionsCommand, 1);
                    screenState = 1;
                }
                break;
            // Up mirrors Down: the menu wraps from 0 to 4 and the rank from 1 to 13.
            case -1:
            case KEY_NUM2:
                if(menuOpen)
                {
                    if(menuIndex == 0)
                    {
                        menuIndex = 4;
                    }
                    else
                    {
                        menuIndex = (byte)(menuIndex - 1);
                    }
                }
                else
                if(pickingCards)
                    if(currentRank == 1) {
                        currentRank = 13;
                    }
                    else {
                        currentRank = (byte)(currentRank - 1);
                    }
                
                break;
            }
            else
                if (key == KEY_NUM5 || key == -6) {
                    
                    // turnCounted is cleared so the next decideDoubt call may advance turnNumber
                    // once more.
                    turnCounted = false;
                    // First confirm after the mobile doubted the player's play (cardsRevealed set
                    // by paint): doubtWrong means a shown card differed from lastRank, so the pile
                    // goes to the player; otherwise it goes to the mobile, mobileCaught is set and
                    // a sound plays. resultShown is set either way so the next confirm moves on.
                    if(!resultShown)
                    {
                        resultShown = true;
                        if(cardsRevealed)
                        {
                            returnCards(doubtWrong);
                            if(!doubtWrong)
                                mobileCaught = true;
                            if(doubtWrong) {
                                animState = 2;
                            } else {
                                animState = 3;
                                 
                                if(midlet.soundEnabled) {
                                    System.out.println("in playsound called 2");
                                    midlet.playSound(1);
                                }
                                
                            }
                            // Both outcomes animate from (54,5) for thirteen frames: state 2 ends
                            // at (2,31) and state 3 at (106,31).
                            animX = 54;
                            animY = 5;
                            animating = true;
                            return;
                        } 
                    }
                    else {
                        // Second confirm: after a wrong doubt by the mobile the player plays
                        // again; after a right one cardsRevealed is cleared and the next paint
                        // runs mobileTurn.
                        if(cardsRevealed)
                        {

                            if(!doubtWrong)
                            {
                                clearSoftKey(okCommand, 0);
                                removeCommand(emptyCommand);
                                
                                setSoftKey(pickCommand, 0);
                                setSoftKey(optionsCommand, 1);
                                screenState = 1;
                            }
                            cardsRevealed = false;
                            return;
                        }
                        else if(mobileClaims || mobilePasses)
                        {
                            // After the mobile's claim or pass has been read the turn returns to
                            // the player and the guard flags reset for the next exchange; the hand
                            // is not sorted again while nextRoundPending is set.
                            mobileClaims = false;
                            mobilePasses = false;
                            playerTurn = true;
                            showingCards = false;
                            if(!nextRoundPending)
                                sortMyCards();
                            resultShown = false;
                            cardsRevealed = false;
                            mobileClaims = false;
                            afterDoubt = false;
                            mobileDoubts = false;
                            
                            clearSoftKey(okCommand, 0);
                            removeCommand(emptyCommand);
                            
                            setSoftKey(pickCommand, 0);
                            setSoftKey(optionsCommand, 1);
                            screenState = 1;
                            return;
                        }
                        
                    }
                }
            

    }

    /**
     * Layout is for 128x160 with screenWidth fixed at 128, while soft key labels use getHeight().
     * An anchor of 0 is treated as TOP|LEFT.
     */
    public void paint(Graphics g)
    {
        g.setFont(font);
        g.setColor(0, 0, 0);
        if(!animating)
            g.drawImage(tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 160);
        // During an animation only the top 60-pixel strip is drawn, the table and the card back at
        // animX, animY, and paint returns before the game logic below, so no turn advances until
        // the animation ends.
        if(animating)
        {
            g.setClip(0, 0, 128, 60);
            g.drawImage(tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(cardBackImage, animX, animY, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Level end: either the mobile's hand is empty with nothing shown, or the player's hand,
        // picks and shown cards are all empty. With 0 player cards, 5 mobile cards and nothing
        // picked or shown it holds and the player scores.
        if(!paused && (myCards.size() == 0 || mobileCards.size() == 0) && (mobileCards.size() == 0 || pickedCards.size() == 0) && shownCards.size() == 0)
        {
            clearSoftKey(pickCommand, 0);
            clearSoftKey(optionsCommand, 1);
            clearSoftKey(okCommand, 0);
            removeCommand(emptyCommand);
            
            g.drawImage(backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // levelOver keeps repaints from adding the 5000 points more than once; the side whose
            // hand is empty gets them.
            if(midlet.level < 6 && !levelOver)
            {
                if(myCards.size() == 0)
                    yourScore += 5000;
                else
                    mobileScore += 5000;
                levelOver = true;
            }
            if(!gameOver)
            {
                g.drawString("Level " + level + " over", (screenWidth - font.stringWidth("Level " + level + " over")) / 2, 85, Graphics.TOP | Graphics.LEFT);
                setSoftKey(nextCommand, 0);
                setSoftKey(pauseCommand, 1);
                screenState = 4;
                // soundPlayed limits the sound to one per end screen; showNotify and resetGame
                // clear it.
                if(!soundPlayed)
                {
                    try
                    {
                        soundPlayed = true;
                         
                        if(midlet.soundEnabled) {
                           System.out.println("in play sound 3");
                            midlet.playSound(1);
                        }
                    }
                    catch(Throwable e) { 
                        System.out.println("play sound called 3");
                    }
                }
            }
            // The game ends when either score is exactly 15000, three level wins of 5000, or when
            // level reaches 5.
            if(yourScore == 15000 || mobileScore == 15000 || level == 5)
            {
                gameOver = true;
                levelOver = true;
                // Overwrites record 5, the slot loadState reads when resuming, with a single zero
                // byte, then stores yourScore as the high score in string record 2 if it beats the
                // stored value.
                byte recData[]=new byte[1];
                
                midlet.saveRecord(recData, 5, false);
                if(yourScore >Integer.parseInt(midlet.readString(2)))
                {
                    midlet.saveString(String.valueOf(yourScore), 2, false);
                }
                
                clearSoftKey(pickCommand, 0);
                clearSoftKey(optionsCommand, 1);
                // clearSoftKey ignores the command, so this clears the right slot.
                clearSoftKey(okCommand, 1);
                removeCommand(emptyCommand);
                
                clearSoftKey(nextCommand, 0);
                clearSoftKey(pauseCommand, 1);
                setSoftKey(menuCommand, 0);
                setSoftKey(exitCommand, 1);
                screenState = 5;
            }
        }
        g.drawString("YS-" + yourScore, 5, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("MS-" + mobileScore, screenWidth - 5, 60, Graphics.TOP | Graphics.RIGHT);
        // Final screen: the message depends only on comparing the two scores, with equal scores
        // shown as a tie.
        if(gameOver) {
            g.drawImage(backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 0, 0);
            if(yourScore > mobileScore) {
                g.drawString("Congratulations", (screenWidth - font.stringWidth("Congratulations")) / 2, 75, Graphics.TOP | Graphics.LEFT);
                g.drawString("You Win", (screenWidth - font.stringWidth("You Win")) / 2, 88, Graphics.TOP | Graphics.LEFT);
                if(!soundPlayed) {
                    try {
                        soundPlayed = true;
                        if(midlet.soundEnabled) {
                            System.out.println("play sound called 4");
                            midlet.playSound(2);
                            
                        }        
                    } catch(Throwable e) {
                        System.out.println("play sound called 4");
                    }
                }
            } else {
                if(yourScore < mobileScore) {
                    g.drawString("To Win", (screenWidth - font.stringWidth("To Win")) / 2, 55, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Play again", (screenWidth - font.stringWidth("Play again")) / 2, 78, Graphics.TOP | Graphics.LEFT);
                    if(!soundPlayed)
                    {
                        try
                        {
                            soundPlayed = true;
                            
                           if(midlet.soundEnabled) {
                                System.out.println("play sound called 4");
                                midlet.playSound(2);
                               
                            }
                        }
                        catch(Throwable e) {
                            System.out.println("play sound called 4");
                        }
                    }
                } else {
                    g.drawString("Tie-up", (screenWidth - font.stringWidth("Tie-up")) / 2, 85, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setColor(0, 0, 0);
            g.drawString("YS-" + yourScore, 5, 58, Graphics.TOP | Graphics.LEFT);
            g.drawString("MS-" + mobileScore, screenWidth - 4, 58, Graphics.TOP | Graphics.RIGHT);
            if(!soundPlayed)
            {
                try
                {
                    soundPlayed = true;
                     
                    if(midlet.soundEnabled) {
                       System.out.println("play sound called 4");
                        midlet.playSound( 2);
                    }
                }
                catch(Throwable ee) { System.out.println("play sound called 4"); }
            }
        } else {
            // Normal table: a card back marks a non-empty pile, and the two hand sizes appear in
            // the top corners.
            if(!levelOver && !gameOver && !animating) {
                 
                if(doubtCards.size() != 0) {
                    g.drawImage(cardBackImage, 50, 10, Graphics.TOP | Graphics.LEFT);
                }
                 
                g.drawString("YC", 5, 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("MC", screenWidth - 18, 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + myCards.size(), 5, 13, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + mobileCards.size(), screenWidth - 17, 13, Graphics.TOP | Graphics.LEFT);
                if(!showingCards) {
                    // doubtMode shows the mobile's last play, grouped by rank, after the player
                    // doubted it.
                    if(doubtMode) {
                        g.setColor(0, 0, 0);
                        g.setClip(2, 70, 124, 70);
                        g.drawImage(backdropImage, 2, 30, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 128, 180);
                        
                        drawCardBacks(g, shownCards);
                        g.drawString("Mobile", 88, 84, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Cards ", 88, 98, Graphics.TOP | Graphics.LEFT);
                        g.drawRect(2, 70, 124, 68);
                    } else {
                        drawHand(g);
                        drawCursor(g);
                        // Menu panel at x 78, y 90 with five rows 12 pixels apart; drawCursor then
                        // highlights row menuIndex.
                        if(menuOpen) {
                            byte x1 = 0;
                            byte y1 = 90;
                            byte x2 = 50;
                            byte y2 = 71;
                            byte off = 12;
                             
                            g.setColor(0, 0, 0);
                            g.drawString("Ok", 4, 146, Graphics.TOP | Graphics.LEFT);
                            g.setClip(x1 + 78, y1 + 3, x2, y2);
                            g.drawImage(backdropImage, 30, 30, Graphics.TOP | Graphics.LEFT);
                            g.drawRect(x1 + 78, y1, x2, y2 - 3);
                            g.drawString("Show All", x1 + 80, y1 + 1, Graphics.TOP | Graphics.LEFT);
                            if(pickedCount == 0) {
                                  
                                g.drawString("Pass", x1 + 80, y1 + 1 + off, Graphics.TOP | Graphics.LEFT);
                            } else {
                               g.drawString("Show", x1 + 80, y1 + 1 + off, Graphics.TOP | Graphics.LEFT);
                            }
                            g.drawString("Doubt", x1 + 80, y1 + 1 + 2 * off, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Pause", x1 + 80, y1 + 1 + 3 * off, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Cancel", x1 + 80, y1 + 1 + 4 * off, Graphics.TOP | Graphics.LEFT);
                            drawCursor(g);
                        } else
                            if(pickingCards) {
                                // Rank picker: the count being claimed (oneImage for 1,
                                // cardFaces[n - 1] for n) beside the chosen rank, with the picked
                                // cards grouped below.
                                g.setClip(2, 70, 124, 70);
                                g.drawImage(backdropImage, 2, 30, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, 128, 180);
                                g.setColor(0, 0, 0);
                                g.drawRect(2, 70, 124, 68);
                                g.drawLine(80, 70, 80, 137);
                                g.drawImage(upArrowImage, screenWidth - 20, 78, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(downArrowImage, screenWidth - 20, 107, Graphics.TOP | Graphics.LEFT);
                                if(pickedCount == 1) {
                                    g.drawImage(oneImage, 86, 91, 0);
                                } else {
                                   g.drawImage(cardFaces[pickedCount - 1], 86, 91, 0); 
                                }
                                drawSelectedRank(g, currentRank);
                                drawCardBacks(g, pickedCards);
                            } else if(passing) {
                                // Counts are rebuilt each frame before the grid is drawn.
                                countRanks();
                                drawCardCounts(g);
                            }
                    }
                } else if(showingCards) {
                    g.setClip(2, 70, 124, 70);
                    g.drawImage(backdropImage, 2, 30, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 128, 180);
                    // Game logic runs inside paint. The mobile's doubt check and its turn are
                    // driven by repaints. resultShown, and cardsRevealed while the reveal prompt
                    // waits for a key, keep them from running again on the next frame.
                    if(!resultShown)
                    {
                        // On the first frame of the mobile's turn doubtWrong is cleared and the
                        // two-turn count of doubtRound advances.
                        if(!cardsRevealed)
                        {
                            doubtWrong = false;
                            if(doubtRound)
                                roundCounter++;
                            if(roundCounter == 2)
                                doubtRound = false;
                        }
                        // Only a non-empty play by the player is checked; if checkDoubt leaves
                        // mobileDoubts or doubtWrong set, the prompt is drawn and cardsRevealed
                        // makes later frames repeat it until a key is pressed.
                        if(shownCards.size() != 0 && !cardsRevealed)
                        {
                            checkDoubt();
                            if(doubtWrong || mobileDoubts)
                            {
                                g.drawRect(2, 70, 124, 68);
                                g.drawString("Doubt?", 6, 80, Graphics.TOP | Graphics.LEFT);
                                g.drawString("Show your cards.", 6, 95, Graphics.TOP | Graphics.LEFT);
                                cardsRevealed = true;
                            }
                        } else if(cardsRevealed) {
                            g.drawRect(2, 70, 124, 68);
                            g.drawString("Doubt?", 6, 80, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Show your cards.", 6, 95, Graphics.TOP | Graphics.LEFT);
                        }
                        // With no doubt raised the mobile plays at once, and resultShown keeps
                        // later frames from calling mobileTurn again here.
                        if(shownCards.size() == 0 || !cardsRevealed)
                        {
                            resultShown = true;
                            mobileTurn();
                        }
                    } else if(cardsRevealed) {
                        // After the first confirm the player's doubted cards are shown grouped by
                        // rank until the second confirm.
                        g.drawRect(2, 70, 124, 68);
                        g.drawString("Your", 93, 81, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Cards", 93, 94, Graphics.TOP | Graphics.LEFT);
                        drawCardBacks(g, shownCards);
                    } else if(mobileClaims) {
                        // The mobile's claim: playCount cards of declaredRank, or a pass.
                        g.setColor(0, 0, 0);
                        g.drawRect(2, 70, 124, 68);
                        if(mobilePasses) {
                            g.drawString("Mobile says pass", 6, 89, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString("Mobile says", 6, 89, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0, 0, 0);
                            if(playCount == 1) {
                                g.drawImage(oneImage, 86, 91, 0);
                            } else {
                               g.drawImage(cardFaces[playCount - 1], 86, 91, 0);
                            }
                            drawSelectedRank(g, declaredRank);
                            // showDeclaredRank starts one animation per claim: state 4 from
                            // (98,30) by -4 and -2 per frame until y is at most 10, ten frames
                            // ending at (58,10).
                            if(showDeclaredRank)
                            {
                                animState = 4;
                                animX = 98;
                                animY = 30;
                                showDeclaredRank = false;
                                animating = true;
                            }
                        }
                    } else {
                        // Reached once a doubt has been settled and cardsRevealed cleared;
                        // mobileTurn sets mobileClaims, so later frames show its claim instead.
                        mobileTurn();
                    }
                }
            }
        }
        // Soft key labels are drawn along the bottom edge, the left at x 2 and the right ending at
        // screenWidth.
        g.setColor(0, 0, 0);
        if(leftCommand != null) {
            g.drawString(leftCommand.getLabel(), 2, getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
        }
        if(rightCommand != null) {
            g.drawString(rightCommand.getLabel(), screenWidth - font.stringWidth(rightCommand.getLabel()), getHeight() - 1,Graphics.LEFT | Graphics.BOTTOM);
            
        }
    }

    /**
     * Draws rank (1..13) in an 18-pixel box at 102,85, beside the count image.
     */
    public void drawSelectedRank(Graphics g, byte rank)
    {
        byte x = 102;
        byte y = 85;
        g.setColor(255, 255, 255);
        g.fillRect(x, y, 18, 18);
        g.setColor(0, 0, 0);
        g.drawRect(x, y, 18, 18);
        g.drawImage(rankImages[rank - 1], x + 6, y + 6, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Outlines the card under cursorIndex with two nested blue rectangles, or highlights menu row
     * menuIndex and redraws its label in white.
     */
    public void drawCursor(Graphics g)
    {
        int width = 11;
        g.setColor(0, 0, 255);
        if(!menuOpen)
        {
            // After a pick (cursorReset) with nine or fewer cards the hand no longer reaches the
            // old cursor place, so the cursor steps back one: a hand of 5 with the cursor at 4
            // becomes a hand of 4 with the cursor at 3. cursorReset is cleared at the end, so this
            // happens once per pick.
            if(cursorReset && cursorIndex != 0 && myCards.size() <= 9)
                cursorIndex--;
            if(myCards.size() != 0)
            {
                // drawHand draws the last visible card 33 pixels wide, so its outline matches.
                if(cursorIndex == visibleCards - 1)
                    width = 33;
                g.drawRect(3 + cursorIndex * 11, 76, width, 54);
                g.drawRect(4 + cursorIndex * 11, 77, width, 52);
            }
        } else {
            byte x1 = 0;
            byte y1 = 90;
            byte x2 = 50;
            byte off = 12;
             
            g.setColor(0, 0, 200);
            // The row bar starts at y 93 + 12 * menuIndex, 117 for Doubt.
            g.fillRect(x1 + 78, y1 + 3 + menuIndex * off, x2, off - 1);
             
            g.setColor(255, 255, 255);
                switch(menuIndex) {
                   case 0:
                       g.drawString("Show All", x1 + 80, y1 + 1, Graphics.TOP | Graphics.LEFT);
                       break;
                   case 1:
                       if(pickedCount == 0) {
                            g.drawString("Pass", x1 + 80, y1 + 1 + off, Graphics.TOP | Graphics.LEFT);
                       } else {
                            g.drawString("Show", x1 + 80, y1 + 1 + off, Graphics.TOP | Graphics.LEFT);
                       }
                       break;
                    case 2:
                       if(playerTurn && !cardsChanged) {
                            g.drawString("Doubt", x1 + 80, y1 + 1 + 2 * off, Graphics.TOP | Graphics.LEFT);
                       } else {
                           // Doubt is not available: black out the entry
                           g.setColor(0, 0, 0);
                           g.fillRect(x1 + 78, y1 + 3 + 2 * off, x2 + 1, off);
                       }
                       break;
                   case 3:
                       g.drawString("Pause", x1 + 80, y1 + 1 + 3 * off, Graphics.TOP | Graphics.LEFT);
                       break;
                   case 4:
                       g.drawString("Cancel", x1 + 80, y1 + 1 + 4 * off, Graphics.TOP | Graphics.LEFT);
                       break;
                }
             
        }
        cursorReset = false;
    }

    /**
     * Moves the card at handOffset + cursorIndex, the window start plus the cursor, from the hand
     * to pickedCards; with handOffset 3 and cursor 2 it takes myCards[5]. cardsChanged blocks
     * Doubt for the rest of this turn and cursorReset lets drawCursor step back.
     */
    public void pickCard()
    {
        byte index = (byte)(handOffset + cursorIndex);
        pickedCards.addElement(myCards.elementAt(index));
        myCards.removeElementAt(index);
        pickedCount++;
        cardsChanged = true;
        cursorReset = true;
    }

    /**
     * Gives the whole pile to the player when yourCards is true, otherwise to the mobile, and
     * empties it. turnNumber 1 makes the next claim open a new round with any rank.
     */
    public void returnCards(boolean yourCards)
    {
        byte i = 0;
        
        if(yourCards) {
            for(i = 0; i < doubtCards.size(); i++)
                myCards.addElement(String.valueOf(doubtCards.elementAt(i)));
            doubtCards.removeAllElements();
        } else {
            for(i = 0; i < doubtCards.size(); i++)
                mobileCards.addElement(String.valueOf(doubtCards.elementAt(i)));
            doubtCards.removeAllElements();
            // Doubt stays unavailable after the mobile takes the pile, until mobileTurn clears
            // cardsChanged.
            cardsChanged = true;
        }
        turnNumber = 1;
    }

    /**
     * Full-screen grid of the player's holding per rank: ranks 1 to 12 in three rows of four
     * 25-pixel boxes on a 30-pixel pitch, rank 13 alone at (95,95). A count of 0 or 1 uses
     * zeroImage or oneImage, higher counts cardFaces[count - 1], with the rank glyph at each box's
     * lower right. It reads myRankCounts, so countRanks must run first, as paint does.
     */
    public void drawCardCounts(Graphics g)
    {
        int x1 = 5;
        int y1 = 5;
        g.drawImage(backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        byte index = 0;
        for(byte y = 0; y < 3; y++)
        {
            for(byte x = 0; x < 4; x++)
            {
                g.drawRect(x1 + x * 30, y1 + y * 30, 25, 25);
                if(myRankCounts[index] > 1)
                {
                    g.drawImage(cardFaces[myRankCounts[index] - 1], x1 + 3 + x * 30, y1 + 3 + y * 30, Graphics.TOP | Graphics.LEFT);
                } else if(myRankCounts[index] == 0) {
                    g.drawImage(zeroImage, x1 + 3 + x * 30, y1 + 3 + y * 30, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(oneImage, x1 + 3 + x * 30, y1 + 3 + y * 30, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(rankImages[index], x1 + 15 + x * 30, y1 + 15 + y * 30, 0);
                index++;
            }

        }

        g.drawRect(95, 95, 25, 25);
        // index is 12 here, after the twelve grid boxes.
        if(myRankCounts[index] == 0) {
            g.drawImage(zeroImage, 98, 98, 0);
        } else if(myRankCounts[index] == 1) {
            g.drawImage(oneImage, 98, 98, 0);
        } else {
            g.drawImage(cardFaces[myRankCounts[index] - 1], 98, 98, Graphics.TOP | Graphics.LEFT);
            
         }
        g.drawImage(rankImages[12], 110, 107, 0);
    }

    /**
     * Summarises a card list as one box per distinct rank, holding the count and the rank glyph,
     * in ascending rank order. Up to four boxes go in the row at y 72 and the rest in the row at y
     * 95.
     */
    public void drawCardBacks(Graphics g, Vector v)
    {
        byte distinctRanks = 0;
        byte rank = 0;
        byte rankIndex = 0;
        g.setColor(0, 0, 0);
        byte counts[] = new byte[13];
        for(int i = 0; i < 13; i++)
            counts[i] = 0;

        for(int j = 0; j < v.size(); j++)
        {
            rank = (byte)(Integer.parseInt(v.elementAt(j).toString()) % 100);
            if(counts[rank - 1] == 0)
                distinctRanks++;
            counts[rank - 1] = (byte)(counts[rank - 1] + 1);
        }

        byte rowOneX = 4;
        byte rowTwoX = 4;
        int cellWidth = 21;
        int cellHeight = 23;
        int stepX = cellWidth - 2;
        int stepY = cellHeight - 2;
        byte slotIndex = 0;
        // Outlines step 19 pixels: five ranks give boxes at x 4, 23, 42 and 61, then 4 on the
        // second row.
        for(int k = 0; k < distinctRanks; k++)
        {
            if(slotIndex < 4)
            {
                g.drawRect(rowOneX, 72, stepX - 2, stepY);
                rowOneX += stepX;
            } else {
                g.drawRect(rowTwoX, 95, stepX - 2, stepY);
                rowTwoX += stepX;
            }
            slotIndex++;
        }

        byte boxX = 4;
        byte boxY = 72;
        byte lastBox  = -1;
        // Each pass finds the lowest rank still counted, draws it, zeroes its count and breaks, so
        // box k shows the k-th lowest rank. Contents step 20 pixels, one more than the outlines.
        for(byte box = 0; box < distinctRanks; box++)
        {
            for(rank = 0; rank < 13; rank++)
            {
                if(counts[rank] == 0)
                    continue;
                // After four ranks (lastBox 3) the fifth starts the second row.
                if(lastBox == 3 && box > 3)
                {
                    boxX = 4;
                    boxY = 95;
                }
                try
                {
                    if(counts[rank] == 1)
                        g.drawImage(oneImage, boxX + 2, boxY + 2, 0);
                    else
                        g.drawImage(cardFaces[counts[rank] - 1], boxX + 2, boxY + 2, 0);
                    int x = boxX + 7;
                    int y = boxY + 12;
                    // rank is an index here, so 9 and 12 are ranks 10 and 13, drawn one pixel
                    // further left.
                    if(rank != 9 && rank != 12) {
                        g.drawImage(rankImages[rank], x , y, 0);
                    } else {
                        
                        x = x - 1;
                        g.drawImage(rankImages[rank], x, y, 0);
                    }
                }
                catch (Exception e) {}
                counts[rank] = 0;
                lastBox = (byte)(lastBox + 1);
                boxX = (byte)(boxX + cellWidth - 1);
                break;
            }
        }
    }

    /**
     * Animation and repaint loop; it ends when gameThread no longer refers to this thread.
     */
    public void run()
    {
        Thread thread = Thread.currentThread();
        while(gameThread == thread) {
            if(visible) {
                if(animating) {
                    // Each frame moves the card back 4 pixels across and 2 up or down: 1 up-right,
                    // 2 down-left, 3 down-right, 4 up-left. It stops at y 10 going up and y 30
                    // going down, after which paint draws the full table again.
                    switch(animState) {
                    case 1: 
                        animX += 4;
                        animY -= 2;
                        if(animY <= 10) {
                            animating = false;
                            break; 
                        }
                        break;
                    case 2:
                        animX -= 4;
                        animY += 2;
                        if(animY >= 30) {
                            animating = false;
                            break; 
                        }
                        break;
                    case 3:
                        animX += 4;
                        animY += 2;
                        if(animY >= 30) {
                            animating = false;
                            break; 
                        }
                        break;
                    case 4:
                        animX -= 4;
                        animY -= 2;
                        if(animY <= 10) {
                            animating = false;
                            break; 
                        }
                        break;
                    }
                }
                // While paused the midlet's menu list is put back whenever something else becomes
                // current.
                if(paused && midlet.display.getCurrent() != midlet.menuList) {
                    midlet.display.setCurrent(midlet.menuList);
                }
                repaint();
                try
                {
                    synchronized (this)
                    {
                        // The 30 ms wait caps the loop near 33 frames per second; a notify from
                        // showNotify can end it early.
                        wait(30L);
                    }
                } catch(InterruptedException e) { }
            } else {
                try {
                    synchronized(this) {
                        // visible is tested again inside the lock, so a showNotify that ran
                        // between the outer test and this point does not leave the thread waiting.
                        if(!visible)
                            wait();
                    }
                } catch (InterruptedException e) {}
            }
        }
    }

    /**
     * Decides whether the mobile doubts the player's last claim of selectedCount cards as
     * lastRank, and if so whether the claim was false (doubtWrong). decideDoubt's rules run first;
     * the count rule below can only add a doubt.
     */
    public void checkDoubt()
    {
        mobileDoubts = false;
        decideDoubt(turnNumber);
        doubtWrong = false;
        // mobileRankTemp is refreshed only while turnNumber is 1 or 2; later turns reuse the last
        // snapshot.
        if(turnNumber <= 2)
        {
            for(byte i1 = 0; i1 < 13; i1++) {
                mobileRankTemp[i1] = 0;
            }
            for(byte j1 = 0; j1 < mobileCards.size(); j1++)
            {
                byte k1 = (byte)(Integer.parseInt(mobileCards.elementAt(j1).toString()) % 100);
                mobileRankTemp[k1 - 1] = (byte)(mobileRankTemp[k1 - 1] + 1);
            }
        }
        // Doubt when the claim needs more cards than the mobile's own leave free: at level 1,
        // claiming three while holding two of that rank gives 3 > 4 - 2. Other levels except 5
        // allow doubtBase + level + 1, so 8 at level 3, and level 5 allows doubtBase + 4.
        if(level == 1) {
            if(selectedCount > doubtBase - mobileRankTemp[lastRank - 1])
                mobileDoubts = true;
        } else {
            if(level != 5)
            {
                if(selectedCount > doubtBase + level + 1 - mobileRankTemp[lastRank - 1]) {
                    mobileDoubts = true;
                }
            } else if(selectedCount > doubtBase + 4 - mobileRankTemp[lastRank - 1]) {
                mobileDoubts = true;
            }
        }
        // Only the first selectedCount shown cards are compared; any rank differing from lastRank
        // makes doubtWrong true.
        if(mobileDoubts)
        {
            for(byte i = 0; i < selectedCount; i++)
            {
                byte rank = (byte)Integer.parseInt(String.valueOf(shownCards.elementAt(i)).substring(1));
                if(lastRank != rank)
                {
                    doubtWrong = true;
                    break;
                }
                doubtWrong = false;
            }

        }
    }

    /**
     * Plays the mobile's turn after the player's claim or pass: unless a doubt settled in the
     * player's favour ends it at once, it chooses the rank to claim and moves cards into
     * shownCards and the pile, or passes. mobileClaims tells paint and keyPressed that a claim or
     * pass is ready to show.
     */
    public void mobileTurn()
    {
        // The player's shown cards are already in doubtCards, so only the display list is cleared.
        shownCards.removeAllElements();
        cardsChanged = false;
        mobileClaims = true;
        nextRoundPending = false;
        
        // The mobile doubted and every shown card matched: the pile has already gone to the
        // mobile, so the turn returns to the player without a claim.
        if(!doubtWrong && mobileDoubts)
        {
            showingCards = false;
            cardsChanged = true;
            playerTurn = true;
            resultShown = false;
            cardsRevealed = false;
            mobileClaims = false;
            doubtWrong = false;
            mobileDoubts = false;
        }
        else
        {
            // When both sides have passed the pile is discarded.
            if(doubtRound && mobileSkipping)
            {
                doubtCards.removeAllElements();
                System.gc();
            }
            // A new round (both passed, the mobile's doubt was right, turnNumber 1, or
            // forceNextRank after the player's failed doubt) lets the mobile claim its most-held
            // rank; otherwise it follows the player's lastRank.
            if((doubtRound && mobileSkipping) || doubtWrong || turnNumber == 1 || forceNextRank) {
                computeRankOrder();
                declaredRank = maxRank;
                turnNumber = 1;
                forceNextRank = false;
            } else if(lastRank != 0) {
                declaredRank = lastRank;
            }
            currentRank = declaredRank;
            if(mobileSkipping)
                pendingTurns++;
            if(pendingTurns == 2)
                mobileSkipping = false;
            // decideDoubt is called here for its mobileConfident result, which chooses between
            // real cards and a bluff below.
            decideDoubt(turnNumber);
            // If every card left has the declared rank, all of them are played.
            if(allRanksMatch(declaredRank)) {
                playCount = mobileRankCounts[declaredRank - 1];
                for(byte i = 0; i < playCount; i++)
                    moveRankToShown(declaredRank);
            } else
            {
                // Holding the declared rank: mobileLuck under 400 plays one card; holding exactly
                // three plays two under 700, else three; otherwise all held. Holding three with
                // mobileLuck 650 plays two.
                if(mobileRankCounts[declaredRank - 1] >= 1) {
                    if(mobileLuck < 400) {
                        playCount = 1;
                    } else if(mobileRankCounts[declaredRank - 1] == 3) {
                        if(mobileLuck < 700) {
                            playCount = 2;
                        } else {
                            playCount = 3;
                        }
                    } else {
                        playCount = mobileRankCounts[declaredRank - 1];
                    }
                    // A confident mobile plays real cards of the rank; otherwise each card comes
                    // from its least-held rank, or the second least-held when that is the declared
                    // one, as a bluff. With no second rank the play stops and playCount shrinks to
                    // the cards already moved.
                    for(byte i = 0; i < playCount; i++)
                        if(mobileConfident) {
                            moveRankToShown(declaredRank);
                        } else {
                            computeRankOrder();
                            if(minRank == declaredRank) {
                                if(secondMinRank == 0) {
                                    playCount = i;
                                    break;
                                }
                                minRank = secondMinRank;
                            }
                          moveRankToShown(minRank);
                        } 
                      } else {
                        // Not holding the rank: with the player down to one card during doubtRound
                        // it bluffs one card of its least-held rank; in the last case it passes
                        // and mobileSkipping starts its two-turn count.
                        computeRankOrder();
                        if(rankFlags[declaredRank - 1] != 0 && mobileLuck < 200) {
                            moveRankToShown(minRank);
                            playCount = 1;
                        } else if(myCards.size() == 1 && doubtRound) {
                            moveRankToShown(minRank);
                            playCount = 1;
                        } else {
                            mobileSkipping = true;
                            cardsChanged = true;
                            currentRank = 1;
                            pendingTurns = 0;
                            mobilePasses = true;
                        }
                      }
            } 
        } 
        // A pass clears the claim: declaredRank 0 makes the player's next claim repeat
        // currentTurnRank, and nextRoundPending keeps Doubt off.
        if(mobilePasses) {
            shownCards.removeAllElements();
            declaredRank = 0;
            nextRoundPending = true;
        }  
        countRanks();  
    }

    /**
     * Sets mobileDoubts and mobileConfident from mobileStrength (0..999), the hand sizes, level
     * and turn (the turn number before this call's increment). turnNumber rises at most once
     * until turnCounted is cleared by the next confirm press.
     */
    public void decideDoubt(byte turn)
    {
        // mobileConfident starts true on each call; a rule below that clears it makes mobileTurn
        // bluff.
        mobileConfident = true;
        
            if(!turnCounted) {
                turnCounted = true;
                turnNumber++;
            }
        // The rules form one else-if chain, so only the first whose condition holds applies. This
        // first one, for a mobile low on cards against a large player hand, doubts exactly when a
        // shown card's rank differs from lastRank; the next doubts a rank the mobile holds none of
        // when mobileStrength is under 300 + 50 * turnNumber, 450 at turn 3.
        if(mobileStrength < 600 && mobileCards.size() < 6 && myCards.size() > 10 && shownCards.size() != 0) {
            for(byte i = 0; i < selectedCount; i++)
            {
                byte rank = (byte)Integer.parseInt(String.valueOf(shownCards.elementAt(i)).substring(1));
                if(lastRank != rank)
                {
                    mobileDoubts = true;
                    break;
                }
                mobileDoubts = false;
            }

        }
        else if(mobileStrength < 300 + turnNumber * 50 && lastRank != 0 && mobileRankCounts[lastRank - 1] == 0)
                mobileDoubts = true;
            else  if(mobileCards.size() - myCards.size() > 15 + (level - 1) * 2)
            {
                // The mobile holds 15 + 2 * (level - 1) more cards than the player, 17 at level 2:
                // the threshold rises 50 per turn, 550 at turn 3.
                if(mobileStrength < 400 + turnNumber * 50) {
                    mobileDoubts = true;
                    mobileConfident = false;
                }
            } else
            if(myCards.size() - mobileCards.size() > 15 + (level - 1) * 2)
            {
                // The player holds that many more: the threshold falls 20 per turn, 240 at turn 3.
                if(mobileStrength < 300 - turnNumber * 20) {
                    mobileDoubts = true;
                    mobileConfident = false;
                }
            } else
            if(myCards.size() > 8)
            {
                // Player holding more than eight: thresholds by turn are 400 on turns 1, 3 and 4,
                // 600 on 2, 5 and 6, and 200 on 7 and 8; turns 9 and 10 always doubt up to level 4
                // and under 100 above it, 11 and 12 under 50, 13 and 14 always; other turns add
                // nothing.
                switch(turn)
                {
                case 1:
                    if(mobileStrength < 400) {
                        mobileDoubts = true;
                        mobileConfident = false;
                    }
                    break;
                case 2:
                case 5:
                case 6:
                    if(mobileStrength < 600) {
                        mobileDoubts = true;
                        mobileConfident = false;
                    }
                    break;
                case 3:
                case 4:
                    if(mobileStrength < 400) {
                        mobileDoubts = true;
                        mobileConfident = false;
                    }
                    break;
                case 7:
                case 8:
                    if(mobileStrength < 200) {
                        mobileDoubts = true;
                        mobileConfident = false;
                    }
                    break;
                case 9:
                case 10:
                    if(level > 4) {
                        if(mobileStrength < 100) {
                            mobileDoubts = true;
                            mobileConfident = false;
                        }
                    } else {
                        mobileDoubts = true;
                        mobileConfident = true;
                    }
                    break;
                case 11:
                case 12:
                    if(mobileStrength < 50) {
                        mobileDoubts = true;
                        mobileConfident = true;
                    }
                    break;
                case 13:
                case 14:
                    mobileDoubts = true;
                    mobileConfident = true;
                    break;
                }
            } else
                if(myCards.size() >= 1 && myCards.size() <= 8)
                {
                    // Player holding one to eight cards: a gap of more than ten cards either way
                    // moves the threshold with turnNumber, otherwise it is 400.
                    if(myCards.size() - mobileCards.size() > 10) {
                        if(mobileStrength < 300 - turnNumber * 10) {
                            mobileDoubts = true;
                            mobileConfident = false;
                        }
                    } else if(mobileCards.size() - myCards.size() > 10) {
                        if(mobileStrength < 400 + turnNumber * 40) {
                            mobileDoubts = true;
                            mobileConfident = false;
                        }
                    } else if(mobileStrength < 400) {
                        mobileDoubts = true;
                        mobileConfident = false;
                    }
                }
            // An empty player hand always draws a doubt, whichever rule applied above.
            if(myCards.size() == 0)
                mobileDoubts = true;
    }

    /**
     * Finds from fresh counts of the mobile's hand maxRank (most cards, lowest rank on ties),
     * minRank (fewest cards among ranks held) and secondMinRank (the same, excluding minRank),
     * each a rank 1 to 13. With one 3, one 5 and four 9s they are 9, 3 and 5. minRank and
     * secondMinRank stay 0 when too few ranks are held, and maxRank stays 1 for an empty hand.
     */
    public void computeRankOrder()
    {
        int rank = 0;
        maxRank = 1;
        minRank = 0;
        secondMinRank = 0;
        countRanks();
        // rankTotals is shifted one place so the index equals the rank; slot 0 holds 9 as the
        // start value for both minimum searches.
        rankTotals[0] = 9;
        for(rank = 0; rank < 13; rank++)
            rankTotals[rank + 1] = mobileRankCounts[rank];

        byte maxCount = rankTotals[1];
        maxRank = 1;
        for(rank = 2; rank < 14; rank++)
        {
            if(maxCount < rankTotals[rank])
            {
                maxCount = rankTotals[rank];
                maxRank = (byte)rank;
            }
        }

        byte minCount = rankTotals[0];
        for(rank = 1; rank < 14; rank++)
        {
            if(rankTotals[rank] != 0 && minCount > rankTotals[rank])
            {
                minCount = rankTotals[rank];
                minRank = (byte)rank;
            }
        }

        byte secondMinCount = rankTotals[0];
        for(rank = 1; rank < 14; rank++)
        {
            if((rankTotals[rank] != 0) && (rank != minRank) && (secondMinCount > rankTotals[rank]))
            {
                secondMinCount = rankTotals[rank];
                secondMinRank =(byte) rank;
            }
        }

    }

    /**
     * True when every card in the mobile's hand has the given rank, and for an empty hand;
     * substring(1) drops the suit digit, so "412" gives 12.
     */
    public boolean allRanksMatch(byte rank)
    {
        boolean allMatch = true;
        for(byte i = 0; i < mobileCards.size(); i++)
            if(rank != (byte)Integer.parseInt(String.valueOf(mobileCards.elementAt(i)).substring(1)))
            {
                allMatch = false;
                break;
            }

        return allMatch;
    }

    /**
     * Moves one mobile card of the rank, the first found in suit order 1 to 4, into both
     * shownCards and the pile; nothing moves if none is held. The rank is zero-padded so the
     * string equals a stored code: rank 7 tries "107", "207", "307" and "407".
     */
    public void moveRankToShown(byte rank)
    {
        
        String paddedRank;
        if(rank <= 9) {
            paddedRank = "0" + rank;
        }
        else {
            paddedRank = String.valueOf(rank);
        }
        if(mobileCards.contains("1" + paddedRank))
        {
            shownCards.addElement("1" + paddedRank);
            doubtCards.addElement("1" + paddedRank);
            mobileCards.removeElement("1" + paddedRank);
        }
        else
        if(mobileCards.contains("2" + paddedRank))
        {
            shownCards.addElement("2" + paddedRank);
            doubtCards.addElement("2" + paddedRank);
            mobileCards.removeElement("2" + paddedRank);
        }
        else
        if(mobileCards.contains("3" + paddedRank))
        {
            shownCards.addElement("3" + paddedRank);
            doubtCards.addElement("3" + paddedRank);
            mobileCards.removeElement("3" + paddedRank);
        }
        else
        if(mobileCards.contains("4" + paddedRank))
        {
            shownCards.addElement("4" + paddedRank);
            doubtCards.addElement("4" + paddedRank);
            mobileCards.removeElement("4" + paddedRank);
        }
    }

    /**
     * Clears all five card lists and the turn state for a new level; scores, level and the rolled
     * traits of the mobile are kept.
     */
    public void resetGame()
    {
        myCards.removeAllElements();
        mobileCards.removeAllElements();
        pickedCards.removeAllElements();
        shownCards.removeAllElements();
        doubtCards.removeAllElements();
        playerTurn = false;
        menuOpen = false;
        passing = false;
        pickingCards = false;
        mobileCaught = false;
        lying = false;
        cardsChanged = false;
        doubtMode = false;
        doubtRound = false;
        afterDoubt = false;
        showingCards = false;
        forceNextRank = false;
        doubtWrong = false;
        cardsRevealed = false;
        mobileDoubts = false;
        resultShown = false;
        mobileClaims = false;
        mobileSkipping = false;
        mobilePasses = false;
        nextRoundPending = false;
        mobileConfident = true;
        levelOver = false;
        showDeclaredRank = false;
        gameOver = false;
        soundPlayed = false;
        handOffset = 0;
        cursorIndex = 0;
        roundCounter = 0;
        pendingTurns = 0;
        menuIndex = 0;
        pickedCount = 0;
        currentRank = 1;
        turnNumber = 1;
        selectedCount = 0;
        lastRank = 0;
        declaredRank = 0;
        currentTurnRank = 0;
        screenState = 1;
    }

    /**
     * Rebuilds the game from record 5 when the midlet is resuming, otherwise starts the given
     * level at zero scores with a fresh deal. The layout is the one saveState writes: bytes 0 to
     * 40 flags and counters, 41 to 45 list sizes, then a suit byte and a rank byte per card from
     * 46, in the order player, mobile, pile, shown, picked.
     */
    public void loadState(int level)
    {
        if(midlet.resuming)
        {
            // resuming is cleared first, so a later call deals a new game.
            midlet.resuming = false;
            byte data[] = midlet.readRecord(5);
            playerTurn = data[0] == 1;
            menuOpen = data[1] == 1;
            passing = data[2] == 1;
            pickingCards = data[3] == 1;
            mobileCaught = data[4] == 1;
            lying = data[5] == 1;
            cardsChanged = data[6] == 1;
            doubtMode = data[7] == 1;
            doubtRound = data[8] == 1;
            afterDoubt = data[9] == 1;
            showingCards = data[10] == 1;
            forceNextRank = data[11] == 1;
            doubtWrong = data[12] == 1;
            cardsRevealed = data[13] == 1;
            mobileDoubts = data[14] == 1;
            resultShown = data[15] == 1;
            mobileClaims = data[16] == 1;
            mobileSkipping = data[17] == 1;
            mobilePasses = data[18] == 1;
            mobileConfident = data[19] == 1;
            playerTurn = data[20] == 1;
            handOffset = data[21];
            cursorIndex = data[22];
            roundCounter = data[23];
            pendingTurns = data[24];
            menuIndex = data[25];
            pickedCount = data[26];
            currentRank = data[27];
            turnNumber = data[28];
            selectedCount = data[29];
            lastRank = data[30];
            declaredRank = data[31];
            currentTurnRank = data[32];
            // Scores are stored in thousands.
            yourScore = data[33] * 1000;
            mobileScore = data[34] * 1000;
            levelOver = data[35] == 1;
            gameOver = data[36] == 1;
            this.level = data[37];
            nextRoundPending = data[38] == 1;
            screenState = data[39];
            playCount = data[40];
            int index = 46;
            byte card1;
            byte card2;
            String card;
            for(short cards1 = 0; cards1 < data[41]; cards1++)
            {
                card1 = data[index];
                index++;
                card2 = data[index];
                index++;
                // Bytes 3 and 7 rebuild the code 307, stored as the string "307".
                card = String.valueOf((card1 * 100)+card2);
                myCards.addElement(card);
            }
            for(short cards2 = 0; cards2 < data[42]; cards2++)
            {
                card1 = data[index];
                index++;
                card2 = data[index];
                index++;
                card = String.valueOf(card1 * 100 + card2);
                mobileCards.addElement(card);
            }
            for(short cards3 = 0; cards3 < data[43]; cards3++)
            {
                card1 = data[index];
                index++;
                card2 = data[index];
                index++;
                card = String.valueOf(card1 * 100 + card2);
                doubtCards.addElement(card);
            }
            for(short shownCardsIndex = 0; shownCardsIndex < data[44]; shownCardsIndex++)
            {
                card1 = data[index];
                index++;
                card2 = data[index];
                index++;
                card = String.valueOf(card1 * 100 + card2);
                shownCards.addElement(card);
            }
            for(short pickedCardsIndex = 0; pickedCardsIndex < data[45]; pickedCardsIndex++)
            {
                card1 = data[index];
                index++;
                card2 = data[index];
                index++;
                card = String.valueOf(card1 * 100 + card2);
                pickedCards.addElement(card);
            }
        }else {
            resetGame();
            this.level = (byte)level;
            yourScore = 0;
            mobileScore = 0;
            dealCards();
        }
    }

    /**
     * Packs the state into the layout loadState reads, then empties all five card lists, so the
     * canvas holds no cards until loadState runs again. The buffer is 50 bytes plus two per card:
     * two 26-card hands with nothing else give 154.
     */
    public byte[] saveState()
    {
        byte data[]=new byte[(myCards.size() + mobileCards.size() + doubtCards.size() + shownCards.size() + pickedCards.size()) * 2 + 50];
        data[0] = (byte)(playerTurn ? 1 : 0);
        data[1] = (byte)(menuOpen ? 1 : 0);
        data[2] = (byte)(passing ? 1 : 0);
        data[3] = (byte)(pickingCards ? 1 : 0);
        data[4] = (byte)(mobileCaught ? 1 : 0);
        data[5] = (byte)(lying ? 1 : 0);
        data[6] = (byte)(cardsChanged ? 1 : 0);
        data[7] = (byte)(doubtMode ? 1 : 0);
        data[8] = (byte)(doubtRound ? 1 : 0);
        data[9] = (byte)(afterDoubt ? 1 : 0);
        data[10] = (byte)(showingCards ? 1 : 0);
        data[11] = (byte)(forceNextRank ? 1 : 0);
        data[12] = (byte)(doubtWrong ? 1 : 0);
        data[13] = (byte)(cardsRevealed ? 1 : 0);
        data[14] = (byte)(mobileDoubts ? 1 : 0);
        data[15] = (byte)(resultShown ? 1 : 0);
        data[16] = (byte)(mobileClaims ? 1 : 0);
        data[17] = (byte)(mobileSkipping ? 1 : 0);
        data[18] = (byte)(mobilePasses ? 1 : 0);
        data[19] = (byte)(mobileConfident ? 1 : 0);
        data[20] = (byte)(playerTurn ? 1 : 0);
        data[21] = handOffset;
        data[22] = cursorIndex;
        data[23] = roundCounter;
        data[24] = pendingTurns;
        data[25] = menuIndex;
        data[26] = pickedCount;
        data[27] = currentRank;
        data[28] = turnNumber;
        data[29] = selectedCount;
        data[30] = lastRank;
        data[31] = declaredRank;
        data[32] = currentTurnRank;
        // Scores move in 5000-point steps, so dividing by 1000 fits a byte: 15000 is stored as 15.
        data[33] = (byte)(yourScore / 1000);
        data[34] = (byte)(mobileScore / 1000);
        data[35] = (byte)(levelOver ? 1 : 0);
        data[36] = (byte)(gameOver ? 1 : 0);
        data[37] =(byte) level;
        data[38] = (byte)(nextRoundPending ? 1 : 0);
        data[39] = screenState;
        data[40] = playCount;
        data[41] = (byte)myCards.size();
        data[42] = (byte)mobileCards.size();
        data[43] = (byte)doubtCards.size();
        data[44] = (byte)shownCards.size();
        data[45] = (byte)pickedCards.size();
        int index = 46;
        for(short card = 0; card < data[41]; card++)
        {
            // Suit and rank bytes: 307 becomes 3 and 7.
            byte card1 = (byte)(Integer.parseInt(myCards.elementAt(card).toString()) / 100);
            byte card2 = (byte)(Integer.parseInt(myCards.elementAt(card).toString()) % 100);
            data[index] = card1;
            index++;
            data[index] = card2;
            index++;
        }
        for(short card = 0; card < data[42]; card++)
        {
            byte card1 = (byte)(Integer.parseInt(mobileCards.elementAt(card).toString()) / 100);
            byte card2 = (byte)(Integer.parseInt(mobileCards.elementAt(card).toString()) % 100);
            data[index] = card1;
            index++;
            data[index] = card2;
            index++;
        }
        for(short card = 0; card < data[43]; card++)
        {
            byte card1 = (byte)(Integer.parseInt(doubtCards.elementAt(card).toString()) / 100);
            byte card2 = (byte)(Integer.parseInt(doubtCards.elementAt(card).toString()) % 100);
            data[index] = card1;
            index++;
            data[index] = card2;
            index++;
        }
        for(short card = 0; card < data[44]; card++)
        {
            byte card1 = (byte)(Integer.parseInt(shownCards.elementAt(card).toString()) / 100);
            byte card2 = (byte)(Integer.parseInt(shownCards.elementAt(card).toString()) % 100);
            data[index] = card1;
            index++;
            data[index] = card2;
            index++;
        }
        for(short card = 0; card < data[45]; card++)
        {
            byte card1 = (byte)(Integer.parseInt(pickedCards.elementAt(card).toString()) / 100);
            byte card2 = (byte)(Integer.parseInt(pickedCards.elementAt(card).toString()) % 100);
            data[index] = card1;
            index++;
            data[index] = card2;
            index++;
        }
        myCards.removeAllElements();
        mobileCards.removeAllElements();
        doubtCards.removeAllElements();
        shownCards.removeAllElements();
        pickedCards.removeAllElements();
        return data;
    }

    /**
     * Stops any animation and lets run wait until the canvas is shown again.
     */
    public void hideNotify()
    {
        animating = false;
        visible = false;
    }

    /**
     * Restores the soft key labels from screenState: 1 play (Pick, Options), 2 menu and 6 mobile's
     * turn (Ok), 3 picker (Ok, Back), 4 level over (Next), 5 game over (Menu, Exit). Every label
     * is cleared first, so any other state leaves both slots empty.
     */
    public void updateCommands() {
      clearSoftKey(okCommand, 0);
      
      removeCommand(emptyCommand);
      
      clearSoftKey(pickCommand, 0);
      clearSoftKey(optionsCommand, 1);
      clearSoftKey(backCommand, 1);
      clearSoftKey(nextCommand, 0);
      clearSoftKey(menuCommand, 0);
      clearSoftKey(exitCommand, 1);
      clearSoftKey(pauseCommand, 1);
      switch(screenState)
      {
      case 1:
        setSoftKey(pickCommand, 0);
        setSoftKey(optionsCommand, 1);
        return;

      case 2:
        setSoftKey(okCommand, 0);
        return;

      case 3:
        setSoftKey(okCommand, 0);
        setSoftKey(backCommand, 1);
        return;

      case 4:
        setSoftKey(nextCommand, 0);
        return;

      case 5:
        setSoftKey(menuCommand, 0);
        setSoftKey(exitCommand, 1);
        return;

      case 6:
        setSoftKey(okCommand, 0);
        return;
      }
    }

    /**
     * Clears paused and soundPlayed so an end sound may play again, marks the canvas visible,
     * restores the labels, then wakes run, which waits on this object while hidden.
     */
    public void showNotify()
    {
        paused = false;
        soundPlayed = false;
        visible = true;
        updateCommands();
        synchronized(this)
        {
            notify();
        }
    }

    private MainClass midlet;
    private Random random;
    private Image tableImage;
    private Image kingImage;
    private Image queenImage;
    private Image jackImage;
    private Image oneImage;
    private Image zeroImage;
    /**
     * Suit images, indexed by suit - 1.
     */
    private Image suitIcons[] = new Image[4];
    private Image suitIconsSelected[] = new Image[4];
    private Image suitBackgrounds[] = new Image[4];
    /**
     * Rank images, indexed by rank - 1; cardFaces also serve as count glyphs for counts above 1.
     */
    private Image cardFaces[] = new Image[13];
    private Image cardFacesSelected[] = new Image[13];
    private Image rankImages[] = new Image[13];
    private Image rankImagesSelected[] = new Image[13];
    private Thread gameThread;
    private Image cardBackImage;
    private Image upArrowImage;
    private Image downArrowImage;
    private Image backdropImage;
    /**
     * Animation direction 1 to 4, as stepped in run.
     */
    private byte animState = 1;
    /**
     * Index in myCards of the first card in the hand window.
     */
    private byte handOffset;
    /**
     * Cursor position within the window, 0 to 8.
     */
    private byte cursorIndex;
    /**
     * Cards left to deal in the current pass of dealCards, which sets it to 26.
     */
    private byte dealCounter = 5;
    /**
     * Turns counted since the player passed; doubtRound ends at 2.
     */
    private byte roundCounter;
    /**
     * Turns counted since the mobile passed; mobileSkipping ends at 2.
     */
    private byte pendingTurns;
    private byte menuIndex;
    /**
     * Static, so every instance shares the scores.
     */
    public static int yourScore;
    public static int mobileScore;
    /**
     * Rank 1 to 13 chosen in the picker.
     */
    private byte currentRank = 1;
    /**
     * Turn within the current round; 1 means a new round in which any rank may be claimed.
     */
    private byte turnNumber = 1;
    /**
     * Size of the player's last claim, read by checkDoubt and decideDoubt.
     */
    private byte selectedCount;
    /**
     * Rank of the player's last claim; 0 after a player's pass.
     */
    private byte lastRank;
    /**
     * Base of checkDoubt's count rule; four is the number of suit digits a code can have.
     */
    private byte doubtBase = 4;
    private byte level = 1;
    private byte pickedCount;
    /**
     * Cards in the hand window, at most 9, set by drawHand.
     */
    byte visibleCards;
    /**
     * Position of the animated card back.
     */
    byte animX = 10;
    byte animY = 30;
    /**
     * Per-rank counts, indexed by rank - 1, refreshed by countRanks.
     */
    private byte mobileRankCounts[] = new byte[13];
    private byte myRankCounts[] = new byte[13];
    private byte rankFlags[] = new byte[13];
    /**
     * Snapshot of the mobile's counts taken by checkDoubt on early turns.
     */
    private byte mobileRankTemp[] = new byte[13];
    int[] sortedValues = null;
    private byte maxRank = 1;
    private byte minRank = 1;
    private byte secondMinRank = 1;
    /**
     * Rank the mobile claimed; 0 after it passes.
     */
    private byte declaredRank;
    /**
     * Rank of the player's last accepted claim, which must be repeated after a mobile pass.
     */
    private byte currentTurnRank;
    /**
     * Cards in the mobile's last claim.
     */
    private byte playCount = 1;
    /**
     * The mobile's counts shifted so the index equals the rank, with slot 0 holding the start
     * value.
     */
    private byte[] rankTotals = new byte[14];
    /**
     * Card lists hold strings of suit * 100 + rank: the player's and mobile's hands, the cards
     * being picked, the face-down pile and the last play shown.
     */
    private Vector myCards = new Vector(26);
    private Vector mobileCards = new Vector(26);
    private Vector pickedCards = new Vector();
    private Vector doubtCards = new Vector();
    private Vector shownCards = new Vector();
    private boolean menuOpen;
    private boolean passing;
    private boolean pickingCards;
    private boolean forceNextRank;
    private boolean doubtWrong;
    private boolean mobileCaught;
    private boolean mobileDoubts;
    private boolean showingCards;
    private boolean playerTurn;
    private boolean lying;
    private boolean cardsChanged;
    private boolean cardsRevealed;
    private boolean doubtMode;
    private boolean resultShown;
    private boolean mobileClaims;
    private boolean doubtRound;
    private boolean mobileSkipping;
    private boolean afterDoubt;
    private boolean mobilePasses;
    private boolean nextRoundPending;
    private boolean mobileConfident = true;
    private boolean gameOver;
    private boolean cursorReset;
    private boolean levelOver;
    private boolean animating;
    private boolean showDeclaredRank;
    /**
     * Screen mode 1 to 6, read by updateCommands.
     */
    private byte screenState;
    /**
     * Set once decideDoubt has advanced turnNumber; cleared on the next confirm during the
     * mobile's turn.
     */
    boolean turnCounted;
    /**
     * Only the labels are used, drawn by paint.
     */
    Command okCommand = new Command("Ok", Command.OK, 1);
    Command backCommand = new Command("Back", Command.OK, 1);
    Command emptyCommand = new Command("", Command.OK, 1);
    Command optionsCommand = new Command("Options", Command.OK, 1);
    Command pickCommand = new Command("Pick", Command.CANCEL, 1);
    Command exitCommand = new Command("Exit", Command.OK, 1);
    Command pauseCommand = new Command("Pause", Command.OK, 1);
    Command menuCommand = new Command("Menu", Command.CANCEL, 1);
    Command nextCommand = new Command("Next", Command.CANCEL, 1);

    /**
     * Labels in the left and right soft key slots; a null slot draws nothing.
     */
    public Command leftCommand,rightCommand;
    /**
     * Set by Pause; run keeps the menu list current while it holds.
     */
    boolean paused;
    /**
     * Follows showNotify and hideNotify; run sleeps while it is false.
     */
    boolean visible;
    boolean soundPlayed;
    /**
     * Random traits in 0..999, rolled on each Pass or Show.
     */
    int mobileStrength;
    int mobileLuck;
    int screenWidth = 128;
    private Font font;

}

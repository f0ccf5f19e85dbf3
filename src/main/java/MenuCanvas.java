/*
 * Full-screen Canvas that draws a text menu over a background image, with an optional title bar
 * and left and right soft-key labels. Labels are kept in a fixed array of `capacity` slots, filled
 * by append and compacted by deleteItem. keyPressed moves the selection cyclically and repaints.
 * FIRE and the two soft keys are passed to the listener given to the constructor. Layout uses a
 * fixed 128x160 size rather than the values from getWidth and getHeight.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MenuCanvas extends Canvas
{

    public static class Item
    {

        public String label;

        public Item()
        {
        }
    }


    public int screenWidth;
    public int screenHeight;
    CommandListener commandListener;
    String title;
    Image backgroundImage;
    Image markerImage;
    int itemCount;
    int selectedIndex;
    Item items[];
    int anchor;
    Command leftCommand;
    Command rightCommand;
    public int capacity;
    public int listTop;
    public int markerInset;
    public int lineGap;

    public final void keyPressed(int keyCode)
    {
        System.out.println("keyCode : " + keyCode);
        switch(getGameAction(keyCode))
        {
        case UP:
            // An empty menu has no row to move to.
            if(itemCount == 0)
                break;
            // Java's remainder keeps the sign, so with 3 items and selection 0 this yields -1, and
            // the next line wraps it to 2, the last row.
            selectedIndex = (selectedIndex - 1) % itemCount;
            if(selectedIndex < 0)
                selectedIndex += itemCount;
            repaint();
            break;

        case DOWN:
            if(itemCount == 0)
                break;
            // Moving down from the last row wraps to the top, e.g. with 3 items (2 + 1) % 3 = 0.
            selectedIndex = (selectedIndex + 1) % itemCount;
            repaint();
            break;

        case FIRE:
            // This is the listener stored by the constructor, because setCommandListener stores
            // nothing.
            commandListener.commandAction(List.SELECT_COMMAND, this);
            break;
        }
        // Soft keys
        switch(keyCode)
        {
        // This switch runs after the game-action switch, so a soft key is checked whatever its
        // game action was.
        case -7: 
            if(rightCommand != null)
                commandListener.commandAction(rightCommand, this);
            break;

        case -6: 
            if(leftCommand != null)
                commandListener.commandAction(leftCommand, this);
            break;
        }

    }
    public final void showNotify()
    {
    }
    public MenuCanvas(CommandListener commandListener, MainClass midlet)
    {
        screenWidth = 128;
        screenHeight = 160;
        itemCount = 0;
        selectedIndex = 0;
        anchor = Graphics.TOP | Graphics.LEFT;
        capacity = 20;
        items = new Item[capacity];
        // With the fixed 128x160 size, the list starts at y = 22, markers are inset 18 pixels and
        // rows are spaced 6 extra pixels apart.
        listTop = screenHeight / 7;
        markerInset = screenWidth / 7;
        lineGap = screenHeight / 25;

        setFullScreenMode(true);

        System.out.println("in menu ");
        System.out.println("width" + getWidth() + "height=" + getHeight());
        this.commandListener = commandListener;
        // If either image fails to load, the exception is swallowed and that field stays null;
        // paint then just skips drawing it.
        try
        {
            backgroundImage = Image.createImage("/newimages/3.png");
            markerImage = Image.createImage("/sc2.png");
        }
        catch(Exception ex)
        {
        }
    }

    public final void paint(Graphics g)
    {
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(f);
        int h = g.getFont().getHeight();
        int j = 0;
        g.setColor(0, 0, 0);
        if(backgroundImage != null)
            g.drawImage(backgroundImage, 0, 0, anchor);
        if(title != null)
        {
            g.setColor(0, 100, 100);
            g.fillRect(0, 0, 127, 15);
            g.setColor(0xffffff);
            g.drawString(title, ((screenWidth - g.getFont().stringWidth(title)) / 2) + 1, 2, 0);
        }
        if(itemCount <= 0)
        {
            g.drawString("No Data", ((screenWidth - g.getFont().stringWidth("No Data")) / 2) + 1, ((screenHeight - h) / 2) + 1, anchor);
        } else
        {
            int lastPageStart = 0;
            int firstRow = 0;
            // A positive value means every item fits and all rows are drawn. For example, with a
            // font height of 13 the row pitch is 19 and 128 - 13 = 115, so 5 items give 115 / 95 =
            // 1, while 7 items give 0 and switch to paging.
            int endRow = (screenWidth - h) / (itemCount * (h + lineGap));
            if(endRow <= 0)
            {
                // Not all items fit: draw one page of rows that contains the selection
                System.out.println("in if:");
                // Continuing the example, a page holds (128 - 13 - 5) / 19 = 5 rows, so the last
                // page starts at 7 - 5 = 2. Selection 0 shows rows 0 to 4, and selection 4 shows
                // rows 2 to 6.
                lastPageStart = itemCount - (screenWidth - h - 5) / (h + lineGap);
                lastPageStart = lastPageStart >=0 ? lastPageStart : 0;
                firstRow = lastPageStart > selectedIndex ? selectedIndex : lastPageStart;
                endRow = firstRow + (screenWidth - h - 5) / (h + lineGap);
            } else
            {
                System.out.println("in else:");
                firstRow = 0;
                endRow = itemCount;
            }
            // j counts the rows drawn on this page, so the first visible row is always placed at
            // listTop, whatever firstRow is.
            for(int k = firstRow; k < endRow; k++)
            {
                if(selectedIndex == k)
                {
                    if(markerImage != null)
                    {
                        // The selected row gets a marker image on each side of its label.
                        g.drawImage(markerImage, markerInset - markerImage.getWidth() - 3, listTop + j * (h + lineGap), anchor);
                        g.drawImage(markerImage, screenWidth - markerImage.getWidth() - 5, listTop + j * (h + lineGap), anchor);
                    }
                    g.setColor(0, 0, 0);
                } else
                {
                    g.setColor(0, 100, 100);
                }
                g.drawString(items[k].label, (screenWidth - g.getFont().stringWidth(items[k].label)) / 2, listTop + j * (h + lineGap), anchor);
                j++;
            }

        }
        g.setColor(0, 0, 0);
        if(leftCommand != null)
            g.drawString(leftCommand.getLabel(), 0, (screenHeight - h) - 1, anchor);
        if(rightCommand != null)
            g.drawString(rightCommand.getLabel(), screenWidth - g.getFont().stringWidth(rightCommand.getLabel()), (screenHeight - h) - 1, anchor);
    }

    /**
     * Commands are matched by reference. A command that is neither the left nor the right one
     * leaves both unchanged.
     */
    public final void removeCommand(Command command)
    {
        if(command == leftCommand)
            leftCommand = null;
        else
        if(command == rightCommand)
            rightCommand = null;
    }

    public final void setCommand(Command command, int i)
    {
        // Position 0 is the left soft key, and any other value sets the right one.
        if(i == 0)
            leftCommand = command;
        else
            rightCommand = command;
    }

    public final void setCommandListener(CommandListener listener)
    {
    }

    public final void setTitle(String s)
    {
        title = s;
    }

    /**
     * The image argument is ignored and only the label is stored. Callers must keep the item count
     * within `capacity` (20).
     */
    public final void append(String label, Image image)
    {
        items[itemCount] = new Item();
        items[itemCount].label = label;
        itemCount++;
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * The selected flag is ignored, and there is no range check or repaint.
     */
    public final void setSelectedIndex(int index, boolean selected)
    {
        selectedIndex = index;
    }
    public final int getItemCount()
    {
        return itemCount;
    }
    public final void deleteItem(int itemIndex)
    {
        if(itemIndex < itemCount)
        {
            // Later items shift down one slot. For example, with 4 items, deleting index 1 copies
            // items 2 and 3 into slots 1 and 2 and leaves 3 items.
            for(int i = itemIndex;i<itemCount - 1;i++)
            {
               items[i]=items[i+1];
               
            }
            itemCount--;
            repaint();
        }
    }

}

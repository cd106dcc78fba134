/*
 * Shows a small markup document as a scrollable canvas. The markup is read token by token into
 * widget elements, using a style stack. The widgets are laid out once into a shared Position. The
 * first paint starts a background thread that checks held keys every 100 ms, scrolls and requests
 * repaints. A pointer drag moves either the scroll thumb or the content itself. Each paint
 * collects the visible Activatable widgets so the selection can step between links. A command
 * either returns to an earlier screen, dispatches a controller action or passes to the active
 * link. Setting running to false ends the thread, which then clears the document state.
 */
package app.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserCanvas extends Canvas implements CommandListener, Runnable {
    private MultimediaMessage pageInfo;
    private AudioMessage target;
    private int targetPageId = -1;
    private Displayable returnScreen;

    private int backgroundColor = 0x00FFFFFF;
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * The y offset is zero or negative, and content is drawn shifted up by its size: -120 means
     * the view has scrolled 120 pixels down.
     */
    private Position scrollOffset;
    /**
     * Its y is the total content height, taken from the Position the widgets were laid out into;
     * scroll limits and thumb size are computed from it.
     */
    private Position contentSize;
    /**
     * Set by the run loop from how long scrolling has gone on; each key step moves 5 * scrollSpeed
     * pixels.
     */
    private int scrollSpeed = 0;
    /**
     * Stays 4 unless the device reports both pointer press and motion events, in which case it
     * becomes 6; the content width excludes it.
     */
    private int scrollBarWidth = 4;
    /**
     * Stays 0 until layout finds content taller than the view (or a non-zero offset), so a short
     * page gets no thumb.
     */
    private int scrollThumbHeight = 0;
    private int scrollThumbY = 0;

    /**
     * Widgets in document order, filled by parsing and painted in that same order.
     */
    private final Vector elements;
    /**
     * Rebuilt on every paint with only the Activatable widgets drawn on screen; link stepping
     * indexes into this list, not into elements.
     */
    private final Vector interactiveElements;
    private Activatable activeElement;

    // Thread control
    private boolean running;
    private boolean needsRepaint;
    private boolean threadRunning;
    /**
     * True while layoutElements runs; the run loop does no scrolling until it goes false.
     */
    private boolean layingOut;

    // Input state
    private boolean hasLinks;
    /**
     * Direction of the last key scroll; it decides whether the link highlight moves to the next
     * visible link or the previous one.
     */
    private boolean scrollingDown;
    private boolean downKeyHeld;
    private boolean upKeyHeld;
    private boolean dragging;

    // Commands
    private Command backCommand;
    private Command replyCommand;
    private Command forwardCommand;

    /**
     * Drag state is captured at press time: which part was grabbed, plus the starting pointer y,
     * thumb y and offset, so every drag move is applied relative to the press point.
     */
    private boolean draggingThumb;
    private boolean draggingContent;
    private int dragStartY = 0;
    private int dragStartThumbY = 0;
    private int dragStartOffset = 0;

    /** Construct from a content string. */
    public BrowserCanvas(final String html, final String title, final Displayable returnScreen) {
        scrollOffset = new Position(0, 0);
        contentSize = new Position(0, 0);
        elements = new Vector(10);
        interactiveElements = new Vector(2);
        activeElement = null;
        running = true;
        needsRepaint = false;
        threadRunning = false;
        layingOut = true;
        hasLinks = false;
        scrollingDown = false;
        downKeyHeld = false;
        upKeyHeld = false;
        dragging = false;
        draggingThumb = false;
        draggingContent = false;

        // The progress screen is shown first so parsing and layout can advance it; register then
        // replaces it with this canvas.
        initResources();
        this.returnScreen = returnScreen;
        initView(html);
        setTitle(title);
        register();
    }

    /** Construct from a multimedia message. */
    public BrowserCanvas(final MultimediaMessage page, final AudioMessage target) {
        scrollOffset = new Position(0, 0);
        contentSize = new Position(0, 0);
        elements = new Vector(10);
        interactiveElements = new Vector(2);
        activeElement = null;
        running = true;
        needsRepaint = false;
        threadRunning = false;
        layingOut = true;
        hasLinks = false;
        scrollingDown = false;
        downKeyHeld = false;
        upKeyHeld = false;
        dragging = false;
        draggingThumb = false;
        draggingContent = false;

        initResources();
        this.pageInfo = page;
        this.target = target;
        // Message mode: the message body is the document, and parseDocument puts the target's
        // image first when it has one.
        initView(page.messageBody);

        // This title replaces the one set in initView: the formatted message date plus the
        // target's name, or a fixed string when there is no target.
        final String dateStr = ItemListScreen.formatTimestamp(page.messageDate);
        if (target != null) {
            setTitle(dateStr + " " + target.name);
        } else {
            setTitle(dateStr + " " + AppController.getInstance().getString(0));
        }

        // Forwarding is always offered in message mode, but replying only for a removable target.
        addCommand(forwardCommand);
        if (target != null && target.removable) {
            addCommand(replyCommand);
        }

        register();
    }

    private static void initResources() {
        ProgressForm.getInstance().startProgress(AppController.getInstance().getString(207), 2, 1);
        AppController.getInstance().show(ProgressForm.getInstance());
    }

    private void register() {
        AppController.getInstance().show(this);
    }

    private void initView(final String html) {
        setTitle(AppController.getInstance().getString(5));

        // Commands and the listener are set up before parsing, and the drawable width is fixed
        // before layout sizes the widgets to it.
        backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 2);
        addCommand(backCommand);

        replyCommand = new Command(AppController.getInstance().getString(141), Command.SCREEN, 1);
        forwardCommand = new Command(AppController.getInstance().getString(7), Command.SCREEN, 3);
        setCommandListener(this);

        // Only with both pointer press and motion events does the bar grow from 4 to 6 pixels.
        if (hasPointerEvents() && hasPointerMotionEvents()) {
            scrollBarWidth = 6;
        }

        // Content width excludes the bar: a 240 pixel screen with a 6 pixel bar leaves 234.
        viewWidth = getWidth() - scrollBarWidth;
        viewHeight = getHeight();

        parseDocument(html);
        layoutElements();
    }

    private void parseDocument(final String html) {
        try {
            // Each stage advances the progress screen; an IOException from the reader ends parsing
            // but keeps every element added so far.
            ProgressForm.getInstance().advanceStep();

            final HtmlTitleReader reader = new HtmlTitleReader(html);
            StyleStack styles = new StyleStack();
            Placeholder token;

            elements.removeAllElements();

            ProgressForm.getInstance().advanceSubStep();

            try {
                // The image bytes come from the target itself or, when they are not loaded, from
                // the entry the data store finds by id; any failure just leaves the image out.
                if (target != null && target.hasImage) {
                    final AudioMessage stored = (target.imageData != null) ? target : AppController.getInstance().dataStore.findEntryById(target.id);
                    final Image image = Image.createImage(stored.imageData, 0, stored.imageData.length);
                    elements.addElement(new ImageField(null, image));
                }
            } catch (final Exception e) {
                // Image not available
            }

            ProgressForm.getInstance().advanceSubStep();

            while ((token = reader.nextToken()) != null) {
                parseToken(reader, token, styles);
            }

            // Text at the very end is followed by a line break in the style left open at the end
            // of the document.
            if (elements.size() > 0 && elements.elementAt(elements.size() - 1) instanceof TextItem) {
                elements.addElement(new LineBreak(styles.snapshot()));
            }

            ProgressForm.getInstance().advanceSubStep();
        } catch (final IOException e) {
            // Parsing error — show what we have
        }
    }

    /**
     * Maps one token to a change on the style stack or to new elements. Tag names are matched
     * exactly. A closing tag pops whatever style sits on top, so unbalanced markup changes which
     * style is popped.
     */
    private void parseToken(final HtmlTitleReader reader, final Placeholder token, final StyleStack styles) throws IOException {
        if (token instanceof Tag) {
            final Tag tag = (Tag) token;

            if (tag.name.equals("body")) {
                // A bgcolor on the opening body tag sets the fill color used by every paint.
                if (!tag.closing && tag.attributes.hasParam("bgcolor")) {
                    backgroundColor = StyleStack.parseColor(tag.attributes.getParam("bgcolor"));
                }
            } else if (tag.name.equals("title") || tag.name.equals("t")) {
                // Title content is read up to its closing tag, or to the end of input, and
                // dropped; it never becomes an element.
                while (true) {
                    final Placeholder t = reader.nextToken();
                    if (t == null) break;
                    if (t instanceof Tag && (((Tag) t).name.equals("title") || ((Tag) t).name.equals("t")) && ((Tag) t).closing) {
                        break;
                    }
                }
            } else if (tag.name.equals("img")) {
                // The image element receives the snapshot style, the src attribute and this
                // canvas.
                final ImageField img = new ImageField(styles.snapshot(), tag.attributes.getParam("src"), this);
                elements.addElement(img);
            } else if (tag.name.equals("p") || tag.name.equals("font")) {
                if (!tag.closing) {
                    final Style s = styles.push();
                    if (tag.attributes.hasParam("color")) {
                        s.color = StyleStack.parseColor(tag.attributes.getParam("color"));
                    }
                } else {
                    styles.pop();
                }
            } else if (tag.name.equals("b")) {
                if (!tag.closing) {
                    styles.push().bold = true;
                } else {
                    styles.pop();
                }
            } else if (tag.name.equals("i")) {
                if (!tag.closing) {
                    styles.push().italic = true;
                } else {
                    styles.pop();
                }
            } else if (tag.name.equals("center")) {
                if (!tag.closing) {
                    styles.push().centered = true;
                } else {
                    styles.pop();
                }
            } else if (tag.name.equals("hr")) {
                elements.addElement(new SeparatorItem(styles.snapshot()));
            } else if (tag.name.equals("h1") || tag.name.equals("h2") || tag.name.equals("h3")) {
                // Headings change only the font size: h1 large, h2 medium, h3 small.
                if (!tag.closing) {
                    final Style s = styles.push();
                    if (tag.name.equals("h1")) {
                        s.size = Font.SIZE_LARGE;
                    } else if (tag.name.equals("h2")) {
                        s.size = Font.SIZE_MEDIUM;
                    } else if (tag.name.equals("h3")) {
                        s.size = Font.SIZE_SMALL;
                    }
                } else {
                    styles.pop();
                }
            } else if (tag.name.equals("br")) {
                elements.addElement(new LineBreak(styles.snapshot()));
            } else if (tag.name.equals("a") && !tag.closing) {
                // Reads ahead past the opening tag. When the first inner token is an img tag, an
                // image command item is added. Otherwise the inner tokens up to the closing a
                // become the link text.
                final StringBuffer content = new StringBuffer();
                Placeholder next = reader.nextToken();
                // An anchor that closes at once, or meets the end of input, skips the read loop
                // and adds no text item.
                final boolean empty = next == null || (next instanceof Tag && ((Tag) next).name.equals("a") && ((Tag) next).closing);

                if (next instanceof Tag && ((Tag) next).name.equals("img")) {
                    // Image link
                    elements.addElement(new CommandItem(
                            styles.snapshot(),
                            ((Tag) next).attributes.getParam("src"),
                            this,
                            tag.attributes.getParam("href")
                    ));
                } else if (!empty) {
                    // Text link
                    content.append(next);
                }

                Placeholder part;
                while (!empty && (part = reader.nextToken()) != null) {
                    if (part instanceof Tag && ((Tag) part).name.equals("a") && ((Tag) part).closing) {
                        break;
                    }
                    content.append(part);
                }

                // A text link is added only when something was collected; inner tags are appended
                // as tokens and are not applied as styles.
                if (content.length() > 0) {
                    elements.addElement(new SelectableListItem(
                            styles.snapshot(),
                            content.toString(),
                            tag.attributes.getParam("href"),
                            this
                    ));
                }
                // Set for every opening anchor, even an empty one; it enables link selection in
                // painting and the hand-off of commands to the active link.
                hasLinks = true;
            }
        } else if (token instanceof TextValue) {
            final TextValue text = (TextValue) token;
            elements.addElement(new TextItem(styles.snapshot(), text.text));
        }
    }

    /**
     * Synchronized with paintElements, so a paint cannot run while layout is in progress.
     */
    private synchronized void layoutElements() {
        layingOut = true;
        final int count = elements.size();
        ProgressForm.getInstance().advanceStep();
        // Starts one pixel from the left at y 0; the same Position object is passed to every
        // widget in turn and then kept as contentSize.
        final Position current = new Position(1, 0);

        for (int i = 0; i < count; i++) {
            final Widget widget = (Widget) elements.elementAt(i);
            widget.setPosition(current, viewWidth - scrollBarWidth, viewHeight);
            ProgressForm.getInstance().advanceSubStep();
        }

        contentSize = current;

        // The thumb height is the view's share of the content, scaled to the bar: a 300 pixel view
        // over 900 pixels of content gives 300*300/900 = 100.
        if (scrollOffset.y != 0 || contentSize.y > viewHeight) {
            scrollThumbHeight = (viewHeight * viewHeight) / contentSize.y;
        }

        layingOut = false;
    }

    public final void paint(final Graphics g) {
        // The first paint starts the scroll thread; the flag is set here as well, so further
        // paints before run begins do not start a second thread.
        if (!threadRunning) {
            threadRunning = true;
            final Thread t = new Thread(this);
            t.start();
        }
        paintElements(g);
    }

    /**
     * Used after a size change; it repaints only once the scroll thread exists, that is, after the
     * first paint.
     */
    public final void relayout() {
        layoutElements();
        if (threadRunning) {
            repaint();
        }
    }

    // Raw device key codes
    public final void keyPressed(final int keyCode) {
        // Down and up codes set their held flag and scroll one step at once, and the run loop
        // keeps scrolling while the key stays held. Select codes fire the active element's command
        // through commandAction.
        switch (keyCode) {
            case -57378:
            case -11:
            case -6:
            case -2:
            case 6:
                downKeyHeld = true;
                scrollByKeys();
                repaint();
                return;

            case -57377:
            case -10:
            case -1:
            case 1:
                upKeyHeld = true;
                scrollByKeys();
                repaint();
                return;

            case -5:
            case 8:
            case 13:
                if (activeElement != null) {
                    commandAction(activeElement.getCommand(), this);
                }
                return;

            default:
                return;
        }
    }

    /**
     * Release clears only the held flag, so these code groups must match the ones in keyPressed.
     */
    public final void keyReleased(final int keyCode) {
        switch (keyCode) {
            case -57378:
            case -11:
            case -6:
            case -2:
            case 6:
                downKeyHeld = false;
                return;

            case -57377:
            case -10:
            case -1:
            case 1:
                upKeyHeld = false;
                return;

            default:
                return;
        }
    }

    public final void pointerPressed(final int pointerX, final int pointerY) {
        if (scrollBarWidth > 0) {
            dragging = true;
            // The thumb is grabbed only when the press falls strictly inside its span in the bar
            // column; any press left of the bar drags the content instead.
            draggingThumb = pointerX >= viewWidth - scrollBarWidth
                    && pointerY > scrollThumbY
                    && pointerY < scrollThumbY + scrollThumbHeight;
            draggingContent = pointerX < viewWidth - scrollBarWidth;
            dragStartThumbY = scrollThumbY;
            dragStartY = pointerY;
            // While dragging is set, scrollByKeys does nothing; only pointerReleased clears it.
            dragStartOffset = scrollOffset.y;
        }
    }

    public final void pointerReleased(final int pointerX, final int pointerY) {
        dragging = false;
    }

    public final void pointerDragged(final int pointerX, final int pointerY) {
        if (draggingThumb) {
            // Thumb movement maps linearly to content movement: with a 300 pixel view, 900 pixels
            // of content and a 100 pixel thumb, moving the thumb to 50 gives -(50*600/200) = -150.
            final int newThumbY = dragStartThumbY + (pointerY - dragStartY);
            final int newOffset = -(newThumbY * (contentSize.y - viewHeight) / (viewHeight - scrollThumbHeight));
            // A move that would scroll above the top or past the bottom is dropped entirely, not
            // clamped.
            if (newOffset <= 0 && contentSize.y + newOffset >= viewHeight) {
                scrollThumbY = newThumbY;
                scrollOffset.y = newOffset;
                needsRepaint = true;
            }
        } else if (draggingContent) {
            // The content follows the pointer: dragging up 40 pixels from offset -100 gives -140.
            final int newOffset = dragStartOffset + (pointerY - dragStartY);
            if (newOffset <= 0 && contentSize.y + newOffset >= viewHeight) {
                scrollOffset.y = newOffset;
                // Only flags the change; the run loop repaints on its next frame.
                needsRepaint = true;
            }
        }
    }

    /**
     * Locked against layout; the inner lock on interactiveElements guards its rebuild.
     */
    private synchronized void paintElements(final Graphics g) {
        synchronized (interactiveElements) {
            interactiveElements.removeAllElements();

            g.setColor(backgroundColor);
            g.fillRect(0, 0, viewWidth, viewHeight);

            final int count = elements.size();
            for (int i = 0; i < count; i++) {
                final Widget widget = (Widget) elements.elementAt(i);
                // Draws only widgets whose top lies between one widget height above the view and
                // its bottom edge, and records the drawn Activatable ones.
                if (widget.position.y + scrollOffset.y <= viewHeight &&
                        widget.position.y + scrollOffset.y >= -widget.getHeight()) {
                    widget.paint(g, scrollOffset, viewWidth - 4, viewHeight);
                    if (widget instanceof Activatable) {
                        interactiveElements.addElement(widget);
                    }
                }
            }
        }

        // With one visible link, that link is activated. With several, the highlight steps on from
        // the active one. With none, the old selection is deactivated and cleared.
        if (hasLinks) {
            final int linkCount = interactiveElements.size();
            if (linkCount > 0) {
                if (linkCount == 1) {
                    activeElement = (Activatable) interactiveElements.elementAt(0);
                    activeElement.activate(g, scrollOffset, viewWidth - 4, viewHeight);
                } else {
                    activeElement = paintActiveElement(g);
                }
            } else if (activeElement != null) {
                activeElement.deactivate();
                activeElement = null;
            }
        }

        if (scrollBarWidth > 0) {
            paintScrollbar(g);
        }
    }

    private void paintScrollbar(final Graphics g) {
        g.setColor(0x00DDDDDD); // Greyish Track
        g.fillRect(viewWidth, 0, scrollBarWidth, viewHeight);
        g.setColor(0x00666666);
        // The thumb position is the scroll progress scaled to the free length of the bar: offset
        // -300 with view 300, thumb 100 and content 900 gives 300*200/600 = 100. This is skipped
        // when the content exactly fills the view, where the divisor would be zero.
        if (contentSize.y != viewHeight) {
            scrollThumbY = (-scrollOffset.y * (viewHeight - scrollThumbHeight)) / (contentSize.y - viewHeight);
        }
        // The thumb is half the bar width and inset one pixel from the left and top of the track.
        g.fillRect(viewWidth + 1, scrollThumbY + 1, scrollBarWidth / 2, scrollThumbHeight - 2);
    }

    /**
     * Each call moves the highlight one step among the visible links, in the scroll direction, and
     * leaves it in place at the first or last link. If no visible link is active, the last one is
     * picked when scrolling down and the first when scrolling up.
     */
    private Activatable paintActiveElement(final Graphics g) {
        final int count = interactiveElements.size();

        for (int i = 0; i < count; i++) {
            final Activatable element = (Activatable) interactiveElements.elementAt(i);
            if (element.isActive()) {
                if (i == (scrollingDown ? count - 1 : 0)) {
                    element.activate(g, scrollOffset, viewWidth, viewHeight);
                    return element;
                } else {
                    element.deactivate();
                    final Activatable next = (Activatable) interactiveElements.elementAt(i + (scrollingDown ? 1 : -1));
                    next.activate(g, scrollOffset, viewWidth, viewHeight);
                    return next;
                }
            }
        }

        final Activatable first = (Activatable) interactiveElements.elementAt(scrollingDown ? count - 1 : 0);
        first.activate(g, scrollOffset, viewWidth, viewHeight);
        return first;
    }

    /**
     * Any BACK-type command counts as back. Back stops the scroll thread and picks where to go in
     * this order: message mode with a target, a page id, the saved return screen, then a default
     * action. Any other unknown command goes to the active link, which must implement
     * CommandListener.
     */
    public final void commandAction(final Command cmd, final Displayable displayable) {
        if (cmd == backCommand || cmd.getCommandType() == Command.BACK) {
            running = false;

            if (pageInfo != null && target != null) {
                // In message mode, back dispatches one action while the data store still holds
                // messages and another, carrying the target, when it is empty.
                if (AppController.getInstance().dataStore.messages.size() > 0) {
                    AppController.getInstance().dispatchAction(49);
                } else {
                    AppController.getInstance().dispatchWithArgs(
                            51,
                            new Object[]{target}
                    );
                }
            } else if (targetPageId != -1) {
                AppController.getInstance().dispatchWithArgs(
                        50,
                        new Object[]{new Integer(targetPageId), new Integer(0)}
                );
            } else if (returnScreen != null) {
                AppController.getInstance().show(returnScreen);
            } else {
                AppController.getInstance().dispatchAction(33);
            }
        } else if (cmd == replyCommand) {
            running = false;
            // A sender id of zero dispatches a different action. The reply command is added only
            // in message mode, so pageInfo is set here.
            if (pageInfo.senderId == 0) {
                AppController.getInstance().dispatchAction(20);
            } else {
                AppController.getInstance().dispatchWithArgs(
                        22,
                        new Object[]{new Integer(pageInfo.senderId), target}
                );
            }
        } else if (cmd == forwardCommand) {
            running = false;
            AppController.getInstance().dispatchWithArgs(
                    68,
                    new Object[]{pageInfo, target, new Integer(-1)}
            );
        } else if (hasLinks && activeElement != null) {
            ((CommandListener) activeElement).commandAction(cmd, displayable);
        }
    }

    /**
     * Recomputes the view size and lays everything out again for the new width.
     */
    public final void sizeChanged(final int width, final int height) {
        super.sizeChanged(width, height);
        viewWidth = width - scrollBarWidth;
        viewHeight = height;
        relayout();
    }

    /**
     * Called on each key press and on every run loop frame; an active pointer drag takes
     * precedence.
     */
    private void scrollByKeys() {
        if (dragging) return;

        if (downKeyHeld) {
            scrollingDown = true;
            if (contentSize.y + scrollOffset.y > viewHeight) {
                // Steps by 5 * scrollSpeed but stops exactly at the bottom: with content 900, view
                // 300, offset -590 and speed 3, 310 pixels remain, which is less than 315, so the
                // offset becomes -600.
                if (contentSize.y + scrollOffset.y >= viewHeight + 5 * scrollSpeed) {
                    scrollOffset.y -= 5 * scrollSpeed;
                } else {
                    scrollOffset.y = -(contentSize.y - viewHeight);
                }
                needsRepaint = true;
            }
        } else if (upKeyHeld) {
            scrollingDown = false;
            if (scrollOffset.y < 0) {
                // Upward steps stop at 0 in the same way.
                if (scrollOffset.y <= -(5 * scrollSpeed)) {
                    scrollOffset.y += 5 * scrollSpeed;
                } else {
                    scrollOffset.y = 0;
                }
                needsRepaint = true;
            }
        }

        // Repaint for active element highlighting
        if (hasLinks && (upKeyHeld || downKeyHeld) && scrollOffset.y == 0 && contentSize.y <= viewHeight) {
            // A page that fits in the view cannot scroll, but a held key still triggers a repaint
            // so the link highlight can move.
            needsRepaint = true;
        }
    }

    public final void run() {
        threadRunning = true;
        // Counts consecutive frames that repainted. Up to 5 gives speed 1 (5 pixels per step), up
        // to 10 gives 2, up to 40 gives 3, and beyond that 6 (30 pixels). A frame with no repaint
        // resets the count.
        int repeatCount = 0;

        while (running) {
            if (!layingOut) {
                // Variable scroll speed based on key hold duration
                if (repeatCount <= 5) {
                    scrollSpeed = 1;
                } else if (repeatCount <= 10) {
                    scrollSpeed = 2;
                } else if (repeatCount <= 40) {
                    scrollSpeed = 3;
                } else {
                    scrollSpeed = 6;
                }

                scrollByKeys();

                // Every frame sleeps 100 ms, so the thread scrolls at most about ten steps a
                // second.
                if (needsRepaint) {
                    repeatCount++;
                    repaint();
                    needsRepaint = false;
                    sleepFrame();
                } else {
                    repeatCount = 0;
                    sleepFrame();
                }
            } else {
                sleepFrame();
            }
        }

        // Once running goes false, the element list, the page and the target are dropped.
        threadRunning = false;
        clearState();
    }

    private static void sleepFrame() {
        try {
            Thread.sleep(100);
        } catch (final InterruptedException e) {
            // Ignore
        }
    }

    public final void showNotify() {
        super.showNotify();
        // Forces a repaint on the next frame when the canvas is shown again.
        needsRepaint = true;
    }

    private void clearState() {
        elements.removeAllElements();
        pageInfo = null;
        target = null;
        scrollOffset = new Position(0, 0);
    }
}

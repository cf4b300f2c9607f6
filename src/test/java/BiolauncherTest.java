/*
 * Exercises the launcher window and its process helpers end to end under a real display. Each test
 * starts from a fresh window built by the same call main uses, then sends mouse events to its
 * labelled children on the event thread and checks the resulting bounds. The expected geometry
 * comes only from the default screen's display mode: a 24 by 60 tab flush right, 180 wide when
 * expanded. The static createProcess and closeProcess helpers are tested directly with short shell
 * commands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the launcher as main builds it, on the event thread, and drives it through the listeners
 * it registers; needs a display (Xvfb here).
 */
public class BiolauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read once per test instance, since JUnit constructs the class again for each test; insets
     * and taskbars are ignored.
     */
    private final DisplayMode screen =
            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
    private Biolauncher launcher;

    @Before
    public void show() throws Exception {
        SwingUtilities.invokeAndWait(Biolauncher::createAndShowGUI);
        // Frames disposed by earlier tests can still be listed by getFrames, so only the visible
        // one is taken.
        for (Frame f : Frame.getFrames())
            if (f instanceof Biolauncher && f.isVisible()) launcher = (Biolauncher) f;
    }

    @After
    public void dispose() throws Exception {
        SwingUtilities.invokeAndWait(launcher::dispose);
    }

    private Component child(String text) {
        for (Component c : launcher.getContentPane().getComponents())
            if ((c instanceof JLabel && text.equals(((JLabel) c).getText()))
                    || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))
                return c;
        throw new AssertionError("no " + text);
    }

    private void mouse(String text, int id, int y) throws Exception {
        Component c = child(text);
        // Running the dispatch through invokeAndWait means the launcher's listeners have finished
        // before the caller asserts; x stays at 10 and the click count is 1.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
                new MouseEvent(c, id, System.currentTimeMillis(), 0, 10, y, 1, false, MouseEvent.BUTTON1)));
    }

    private Rectangle collapsed(int y) {
        // On a 1024-wide screen the tab starts at x 1000.
        return new Rectangle(screen.getWidth() - 24, y, 24, 60);
    }

    private int startY() {
        // Centres the 60-high tab, for example 768 high gives 354.
        return screen.getHeight() / 2 - 30;
    }

    @Test
    public void startShowsUndecoratedCollapsedTabAtRightEdge() {
        assertTrue(launcher.isUndecorated());
        assertTrue(launcher.isAlwaysOnTop());
        assertEquals(collapsed(startY()), launcher.getBounds());
    }

    @Test
    public void moverClickExpandsThenCollapses() throws Exception {
        mouse("<>", MouseEvent.MOUSE_CLICKED, 10);
        assertEquals(new Rectangle(screen.getWidth() - 180, startY(), 180, 60), launcher.getBounds());
        mouse("<>", MouseEvent.MOUSE_CLICKED, 10);
        assertEquals(collapsed(startY()), launcher.getBounds());
    }

    @Test
    public void moverDragMovesVerticallyClampedToScreen() throws Exception {
        mouse("<>", MouseEvent.MOUSE_PRESSED, 10);
        // Pressing at 10 and dragging to 30 is a 20 pixel move, so the tab moves 20 down.
        mouse("<>", MouseEvent.MOUSE_DRAGGED, 30);
        assertEquals(collapsed(startY() + 20), launcher.getBounds());
        // A drag far above the screen is clamped so the top stays at 0.
        mouse("<>", MouseEvent.MOUSE_DRAGGED, -screen.getHeight());
        assertEquals(collapsed(0), launcher.getBounds());
        // Clamped at the bottom so all 60 pixels stay on screen.
        mouse("<>", MouseEvent.MOUSE_DRAGGED, 2 * screen.getHeight());
        assertEquals(collapsed(screen.getHeight() - 60), launcher.getBounds());
    }

    @Test
    public void dspAndDipCollapseWhenTheirStartFails() throws Exception {
        PrintStream err = System.err;
        for (String button : new String[] {"DSP", "DIP"}) {
            ByteArrayOutputStream trace = new ByteArrayOutputStream();
            mouse("<>", MouseEvent.MOUSE_CLICKED, 10);
            // Swapped only after expanding, so the trace holds just the button's output; the
            // finally block restores the stream even if dispatch throws.
            System.setErr(new PrintStream(trace, true));
            try {
                mouse(button, MouseEvent.MOUSE_CLICKED, 10);
            } finally {
                System.setErr(err);
            }
            // The tab must be collapsed again, which also lets the next loop pass expand it
            // afresh.
            assertEquals(collapsed(startY()), launcher.getBounds());
            assertTrue(button, trace.toString().contains("IOException"));
        }
    }

    @Test
    public void createProcessStartsInWorkingDirectoryOrReturnsNull() throws Exception {
        File dir = tmp.newFolder();
        assertTrue(new File(dir, "marker").createNewFile());
        // The relative name marker exists only in dir, so exit code 0 shows the working directory
        // was applied.
        Process test = Biolauncher.createProcess(new String[] {"test", "-f", "marker"}, dir.getPath());
        assertEquals(0, test.waitFor());
        assertNull(Biolauncher.createProcess(new String[] {"no-such-command-here"}, null));
    }

    @Test
    public void closeProcessEndsLiveChildAndSkipsNull() throws Exception {
        Process sleep = Biolauncher.createProcess(new String[] {"sleep", "60"}, null);
        // The null entry must be skipped without stopping the live child from being ended.
        Biolauncher.closeProcess(Arrays.asList(sleep, null));
        assertTrue(sleep.waitFor(5, TimeUnit.SECONDS));
    }

    @Test
    public void focusLostKeepsWindowOnTop() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Cleared first so the assertion can only pass if a focus listener restores it.
            launcher.setAlwaysOnTop(false);
            for (WindowFocusListener l : launcher.getWindowFocusListeners())
                l.windowLostFocus(new WindowEvent(launcher, WindowEvent.WINDOW_LOST_FOCUS));
        });
        assertTrue(launcher.isAlwaysOnTop());
    }
}

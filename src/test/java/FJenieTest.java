/*
 * Drives the real FJenie window as a user would: start builds and shows a frame, waits for pending
 * events and takes its panel and plot, and close disposes every frame afterwards. Tests act
 * through tool-bar buttons found by tool tip, menu items found by text, synthetic mouse events
 * sent to the plot and direct PlotPanel calls, then check the table, the label texts or the bytes
 * the player appends to a sound file. The helpers turn table indices into pixels so that an event
 * lands on a chosen entry.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What F-Jenie does, through the window that FJenie builds. */
public class FJenieTest {

    private FJenie frame;
    private FJeniePanel panel;
    private PlotPanel pp;

    @Before public void start() throws Exception {
        frame = new FJenie();
        frame.setVisible(true);
        // An empty task run with invokeAndWait returns only after the events already queued by
        // setVisible, so the plot has been laid out and has a size.
        SwingUtilities.invokeAndWait(() -> {});
        // The panel is taken as the first component of the content pane, where the FJenie
        // constructor adds it.
        panel = (FJeniePanel)frame.getContentPane().getComponent(0);
        pp = panel.getPlotPanel();
    }

    @After public void close() {
        // Disposing all frames also closes the settings and generator windows and the second
        // FJenie built in saveAndOpenAiff.
        for (Frame f : Frame.getFrames()) f.dispose();
    }

    @Test public void startShowsToolbarPlotAndStatus() {
        assertEquals("F-Jenie", frame.getTitle());
        assertNotNull(find(panel, FJenieToolBar.class, null));
        assertTrue(pp.getWidth() > 0 && pp.getHeight() > 0);
        assertTrue(labels(panel).contains("Table Size: 512"));
    }

    @Test public void drawModePressDragAndPointerPosition() {
        int h = pp.getHeight();
        // A single press in draw mode sets entry 100 to the value of that pixel's height.
        mouse(MouseEvent.MOUSE_PRESSED, px(100), h/4, 1);
        assertEquals(pp.pixelToCoordY(h/4), data()[100], 1e-6);
        mouse(MouseEvent.MOUSE_ENTERED, px(200), 3*h/4, 0);
        // Dragging from entry 100 to 200 fills the entries between with a straight line, so entry
        // 150 must be the mean of the two ends.
        mouse(MouseEvent.MOUSE_DRAGGED, px(200), 3*h/4, 0);
        float a = data()[100], b = data()[200];
        assertEquals(pp.pixelToCoordY(3*h/4), b, 1e-6);
        assertEquals((a + b) / 2, data()[150], 1e-5);
        // Moving the pointer to half height shows the index 300 and the value 0.000 in the labels.
        mouse(MouseEvent.MOUSE_MOVED, px(300), h/2, 0);
        assertTrue(labels(panel).contains("300"));
        assertTrue(labels(panel).contains("0.000"));
    }

    @Test public void selectZoomAndSmoothTheSelectionOnly() {
        button("Select mode").doClick();
        // Two single clicks in select mode mark entries 100 to 300; smoothing then leaves entry 50
        // at 1 and halves entry 200 inside the selection.
        click(px(100), 1);
        click(px(300), 1);
        float[] d = new float[512];
        d[50] = 1; d[200] = 1;
        pp.setPlotData(d);
        pp.smoothData();
        assertEquals(1f, data()[50], 0);
        assertEquals(0.5f, data()[200], 1e-6);
        // After zooming, the left edge maps to entry 100 and the right edge to 300; zooming out
        // maps the right edge to the last entry, 511.
        button("Zoom to selection").doClick();
        assertEquals(100, pp.pixelToCoordX(0));
        assertEquals(300, pp.pixelToCoordX(pp.getWidth()));
        button("Zoom out").doClick();
        assertEquals(511, pp.pixelToCoordX(pp.getWidth()));
        // After a double click, Zoom to selection keeps the full view, which shows the selection
        // is gone.
        click(px(200), 2);
        button("Zoom to selection").doClick();
        assertEquals(511, pp.pixelToCoordX(pp.getWidth()));
        click(px(300), 1);
        click(px(500), 1);
        // No assertion follows: smoothing must only finish without an exception while the
        // selection 300..500 lies past the new end 255.
        pp.changeTableSize(256); // the selection went with the old size
        pp.smoothData();
    }

    @Test public void toolbarEdits() throws Exception {
        button("Normalize").doClick();
        // A table of all zeros has no largest value to divide by and stays zero.
        assertEquals(0f, data()[0], 0); // all zeros stay
        float[] d = new float[512];
        d[10] = 0.5f; d[20] = -0.25f;
        pp.setPlotData(d);
        button("Normalize").doClick();
        // Normalizing divides by the largest magnitude, 0.5, so 0.5 becomes 1 and -0.25 becomes
        // -0.5.
        assertEquals(1f, data()[10], 1e-6);
        assertEquals(-0.5f, data()[20], 1e-6);
        button("Reverse").doClick();
        // Reversing moves entry 10 to 511 - 10 = 501; flipping then negates it.
        assertEquals(1f, data()[501], 1e-6);
        button("Flip").doClick();
        assertEquals(-1f, data()[501], 1e-6);
        JButton smooth = button("Smooth");
        // The Smooth button is driven with raw mouse events rather than doClick; one click halves
        // entry 501 to -0.5 and moves -0.25 into its neighbour 500.
        smooth.dispatchEvent(new MouseEvent(smooth, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        assertEquals(-0.25f, data()[500], 1e-5);
        assertEquals(-0.5f, data()[501], 1e-5);
        // Holding the button 600 ms before release must smooth more than once, lifting entry 501
        // above -0.5.
        smooth.dispatchEvent(new MouseEvent(smooth, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        Thread.sleep(600);
        smooth.dispatchEvent(new MouseEvent(smooth, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(data()[501] > -0.5f); // smoothed again while held
    }

    @Test public void playWritesTheTableAtTheOscillatorFrequencyAndStopEndsIt() throws Exception {
        float[] sine = new float[512];
        // The peak of 2 goes past 1, so the written samples clip, which leaves the zero crossings
        // unchanged.
        for (int i = 0; i < sine.length; i++) sine[i] = 2 * (float)Math.sin(2 * Math.PI * i / sine.length);
        panel.setPlotData(sine); // beyond 1 the samples clip
        pp.getPlayer().setFrequency(1000f);
        // The environment variable names the file the player's output grows; the test reads only
        // what is appended after start.
        File sound = new File(System.getenv("FJENIE_SOUND_FILE"));
        long start = sound.length();
        button("Start waveform playback").doClick();
        // Waits at most 100 × 50 ms = 5 s for 88200 new bytes.
        for (int i = 0; i < 100 && sound.length() < start + 88200; i++) Thread.sleep(50);
        button("Stop waveform playback").doClick();
        byte[] bytes = new byte[88200];
        try (RandomAccessFile raf = new RandomAccessFile(sound, "r")) {
            raf.seek(start);
            raf.readFully(bytes);
        }
        // The bytes are read as 44100 little-endian 16-bit samples; 1000 cycles in them match 1000
        // Hz when they span one second, that is one channel at 44100 samples per second.
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int crossings = 0;
        short prev = bb.getShort(0);
        for (int i = 1; i < 44100; i++) {
            short s = bb.getShort(2*i);
            // Each cycle has one rise from negative to non-negative, so crossings counts cycles,
            // give or take one at the ends.
            if (prev < 0 && s >= 0) crossings++;
            prev = s;
        }
        assertEquals(1000, crossings, 1);
        // After Stop the file length must not change between two reads 300 ms apart.
        Thread.sleep(300);
        long stopped = sound.length();
        Thread.sleep(300);
        assertEquals(stopped, sound.length());
        button("Start waveform playback").doClick();
        Thread.sleep(100);
        // Shrinking the table to 16 during playback must not stop the output growing.
        pp.changeTableSize(16); // a shorter table while playing
        Thread.sleep(300);
        long playing = sound.length();
        Thread.sleep(300);
        long grown = sound.length() - playing;
        button("Stop waveform playback").doClick();
        assertTrue(grown > 0);
    }

    @Test public void soundSettingsSetVolumeAndFrequency() {
        menuItem("Settings...").doClick();
        Container settings = showingFrame("Sound Settings");
        OscPlayer player = pp.getPlayer();
        // The slider value goes straight to the player's amplitude factor.
        find(settings, JSlider.class, null).setValue(1000);
        assertEquals(1000, player.getAmpFactor());
        JTextField field = find(settings, JTextField.class, null);
        JButton set = find(settings, JButton.class, "Set");
        field.setText("880");
        set.doClick();
        assertEquals(880f, player.getFrequency(), 0);
        assertTrue(labels(settings).contains("880.0"));
        // Text that is not a number, or empty, clears the field and keeps 880.
        for (String bad : new String[] {"abc", ""}) {
            field.setText(bad);
            set.doClick();
            assertEquals("", field.getText());
            assertEquals(880f, player.getFrequency(), 0);
        }
    }

    @Test public void functionGeneratorGen10Gen07AndBadArguments() {
        button("Show function generator").doClick();
        Container gen = showingFrame("Csound Function Generation");
        JTextField args = find(gen, JTextField.class, null);
        JComboBox<?> routine = find(gen, JComboBox.class, null);
        // GEN10 with the argument 1 is one sine cycle over 256 entries; its peak is already 1, so
        // normalizing keeps it.
        find(gen, JSpinner.class, null).setValue(256);
        routine.setSelectedItem("GEN10");
        args.setText("1");
        find(gen, JButton.class, "Generate").doClick();
        assertEquals(256, data().length);
        for (int i = 0; i < 256; i++) assertEquals(Math.sin(2 * Math.PI * i / 256), data()[i], 1e-5);
        assertTrue(labels(panel).contains("Table Size: 256"));
        routine.setSelectedItem("GEN07");
        // GEN07 "0 128 1 128 0" rises over 128 entries and falls over 128: entry 64 = 64/128 =
        // 0.5, entry 128 = 1, entry 192 = 1 - 64/128 = 0.5.
        args.setText("0 128 1 128 0");
        find(gen, JButton.class, "Generate").doClick();
        assertEquals(0f, data()[0], 1e-6);
        assertEquals(0.5f, data()[64], 1e-6);
        assertEquals(1f, data()[128], 1e-6);
        assertEquals(0.5f, data()[192], 1e-6);
        // "0 64 1" reaches 0.5 at entry 32, and every entry after 64 keeps the last value, 1.
        args.setText("0 64 1"); // past the last segment the last value stays
        find(gen, JButton.class, "Generate").doClick();
        assertEquals(0.5f, data()[32], 1e-6);
        assertEquals(1f, data()[200], 1e-6);
        // Only 256 of the 512 steps fit, so entry 128 = 1 - 128/512 = 0.75; the peak at entry 0 is
        // 1, so normalizing keeps it.
        args.setText("1 512 0"); // a segment past the table's end is cut
        find(gen, JButton.class, "Generate").doClick();
        assertEquals(0.75f, data()[128], 1e-6);
        float[] before = data().clone();
        // Unparsable arguments clear the field and leave the table as it was.
        args.setText("abc");
        find(gen, JButton.class, "Generate").doClick();
        assertEquals("", args.getText());
        assertArrayEquals(before, data(), 0);
    }

    @Test public void saveAndOpenAiff() throws Exception {
        float[] d = new float[100];
        for (int i = 0; i < d.length; i++) d[i] = i / 100f - 0.5f;
        panel.setPlotData(d);
        File dir = Files.createTempDirectory("fjenie").toFile();
        File aiff = new File(dir, "table.aif");
        assertTrue(pp.saveToFile(aiff));
        // A second frame, never shown, opens the file; values may differ by one 16-bit step,
        // 1/32767.
        FJenie other = new FJenie();
        FJeniePanel otherPanel = (FJeniePanel)other.getContentPane().getComponent(0);
        PlotPanel opened = otherPanel.getPlotPanel();
        assertTrue(opened.loadFromFile(aiff));
        assertArrayEquals(d, opened.getPlotData(), 1f / Short.MAX_VALUE);
        assertTrue(labels(otherPanel).contains("Table Size: 100"));
        assertFalse(opened.getModified());
        assertEquals(aiff, opened.getCurrentFile());
        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), "not audio".getBytes());
        // A text file does not load, and the table from the last load stays.
        assertFalse(opened.loadFromFile(text));
        assertArrayEquals(d, opened.getPlotData(), 1f / Short.MAX_VALUE);
        // Tripled, entry 0 becomes -1.5 and entry 99 becomes 1.47, which come back clipped to -1
        // and 1.
        pp.scaleData(3); // beyond 1 the saved samples clip
        assertTrue(pp.saveToFile(aiff));
        assertTrue(opened.loadFromFile(aiff));
        assertEquals(-1f, opened.getPlotData()[0], 0);
        assertEquals(1f, opened.getPlotData()[99], 0);
    }

    @Test public void scaleAndTableSize() {
        float[] d = new float[512];
        for (int i = 0; i < d.length; i++) d[i] = (i % 7) / 7f;
        panel.setPlotData(d);
        pp.scaleData(0.5f);
        for (int i = 0; i < d.length; i++) assertEquals(d[i] / 2, data()[i], 1e-6);
        pp.changeTableSize(1024);
        assertTrue(labels(panel).contains("Table Size: 1024"));
        // Doubling 512 to 1024 gives each old value twice: entries 40 and 41 both hold old entry
        // 20, and halving back restores the first table exactly.
        assertEquals(data()[41], data()[40], 0);
        pp.changeTableSize(512);
        for (int i = 0; i < d.length; i++) assertEquals(d[i] / 2, data()[i], 1e-6);
        pp.setPlotData(new float[] {0, 1, 2, 3, 4, 5}); // sizes that are not multiples
        pp.changeTableSize(8);
        // Both expected tables match new entry i taking old entry floor(i × old / new): for 6 to
        // 8, entry 3 takes old entry 2 (3 × 6 / 8 = 2.25); for 8 to 6, entry 3 takes old entry 4.
        assertArrayEquals(new float[] {0, 0, 1, 2, 3, 3, 4, 5}, data(), 0);
        pp.changeTableSize(6);
        assertArrayEquals(new float[] {0, 0, 1, 3, 3, 4}, data(), 0);
    }

    @Test public void wrapSmoothSmoothsTheEndPoints() {
        float[] d = new float[512];
        d[0] = 1;
        panel.setPlotData(d);
        pp.smoothData();
        // Without wrapping, the first entry has no left neighbour and keeps 1; with Wrap Smooth it
        // halves and the last entry takes part of it.
        assertEquals(1f, data()[0], 0);
        panel.setPlotData(d);
        menuItem("Wrap Smooth").doClick();
        pp.smoothData();
        assertEquals(0.5f, data()[0], 1e-6);
        assertNotEquals(0f, data()[511], 0);
    }

    @Test public void drawConnectedPaintsLinesBetweenPoints() {
        float[] d = new float[512];
        d[256] = 1;
        panel.setPlotData(d);
        // Single points leave this row white; once points are connected, the lines to and from
        // entry 256 cross it.
        assertEquals(0, grayPixelsInRow(pp.getHeight() / 4));
        menuItem("Draw Connected").doClick();
        assertTrue(grayPixelsInRow(pp.getHeight() / 4) > 0);
    }

    private int grayPixelsInRow(int y) {
        BufferedImage image = new BufferedImage(pp.getWidth(), pp.getHeight(), BufferedImage.TYPE_INT_RGB);
        pp.paint(image.getGraphics());
        int n = 0;
        // The mask drops the alpha byte, so any pixel that is not white counts.
        for (int x = 0; x < image.getWidth(); x++) if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) n++;
        return n;
    }

    private float[] data() {
        return pp.getPlotData();
    }

    private int px(int index) {
        // Rounding puts the event on the pixel of that index.
        return Math.round(pp.coordToPixelX(index));
    }

    private void mouse(int id, int x, int y, int clicks) {
        pp.dispatchEvent(new MouseEvent(pp, id, 0, 0, x, y, clicks, false));
    }

    private void click(int x, int clicks) {
        // Press, release and click are the events a real click produces, in that order.
        mouse(MouseEvent.MOUSE_PRESSED, x, 10, clicks);
        mouse(MouseEvent.MOUSE_RELEASED, x, 10, clicks);
        mouse(MouseEvent.MOUSE_CLICKED, x, 10, clicks);
    }

    private JButton button(String toolTip) {
        return find(panel, JButton.class, toolTip);
    }

    private JMenuItem menuItem(String text) {
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
            for (Component c : frame.getJMenuBar().getMenu(m).getMenuComponents())
                if (((JMenuItem)c).getText().equals(text)) return (JMenuItem)c;
        throw new AssertionError("no menu item " + text);
    }

    private Container showingFrame(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f.getTitle().equals(title)) return f;
        throw new AssertionError("no window " + title);
    }

    private static List<String> labels(Container c) {
        List<String> texts = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) texts.add(((JLabel)child).getText());
            if (child instanceof Container) texts.addAll(labels((Container)child));
        }
        return texts;
    }

    // the first component of exactly the type whose text or tool tip is the given one (any, when null)
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // The class must match exactly, so a subclass of the asked type is passed over; a text
            // given for a component that is not a button never matches.
            if (child.getClass() == type && (text == null || (child instanceof AbstractButton
                    && (text.equals(((AbstractButton)child).getText())
                        || text.equals(((AbstractButton)child).getToolTipText())))))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container)child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Lays out the tool's icon buttons in groups split by fixed gaps and turns each press into a call
 * on the plot or its player. The plot is fetched from the owning FJeniePanel on every event rather
 * than kept here. Smooth is the one button without an action listener. It is driven by mouse
 * presses instead, so that a 100 ms Swing timer repeats smoothing while the button is held. The
 * timer's events share actionPerformed with the buttons and are told apart only by comparing the
 * event source.
 */
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * This class provides the main button toolbar for the F-Jenie Tool.
 *
 * @see FJenie
 * @see FJeniePanel
 */

public class FJenieToolBar extends JPanel implements MouseListener,ActionListener {

    private FJeniePanel fJeniePanel;

    private JButton jenieB;
    private JButton normalizeB;
    private JButton smoothB;
    private JButton reverseB;
    private JButton flipB;
    private JButton playB;
    private JButton stopB;
    private JButton drawB;
    private JButton selectB;
    private JButton zoomInB;
    private JButton zoomFullB;

    private Timer smoothTimer;

    public FJenieToolBar(FJeniePanel fjp) {
        setLayout(new FlowLayout(FlowLayout.LEFT,0,2));

        fJeniePanel = fjp;
        // One Insets object is shared by every button, giving each a 2-pixel margin around its
        // icon.
        Insets ins = new Insets(2,2,2,2);

        String ip = "icons/";

        // Icons are looked up relative to this class on the classpath, so each "icons/" file must
        // be there when the toolbar is built.
        Class myClass = FJenieToolBar.class;
        jenieB      = new JButton(new ImageIcon(myClass.getResource(ip+"jenie.gif")));
        playB       = new JButton(new ImageIcon(myClass.getResource(ip+"play.gif")));
        stopB       = new JButton(new ImageIcon(myClass.getResource(ip+"stop.gif")));
        normalizeB  = new JButton(new ImageIcon(myClass.getResource(ip+"normalize.gif")));
        smoothB     = new JButton(new ImageIcon(myClass.getResource(ip+"smooth.gif")));
        reverseB    = new JButton(new ImageIcon(myClass.getResource(ip+"reverse.gif")));
        flipB       = new JButton(new ImageIcon(myClass.getResource(ip+"flip.gif")));
        drawB      = new JButton(new ImageIcon(myClass.getResource(ip+"draw.gif")));
        selectB     = new JButton(new ImageIcon(myClass.getResource(ip+"select.gif")));
        zoomInB     = new JButton(new ImageIcon(myClass.getResource(ip+"zoomin.gif")));
        zoomFullB   = new JButton(new ImageIcon(myClass.getResource(ip+"zoomout.gif")));


        jenieB.setToolTipText("Show function generator");
        playB.setToolTipText("Start waveform playback");
        stopB.setToolTipText("Stop waveform playback");
        normalizeB.setToolTipText("Normalize");
        smoothB.setToolTipText("Smooth");
        reverseB.setToolTipText("Reverse");
        flipB.setToolTipText("Flip");
        drawB.setToolTipText("Draw mode");
        selectB.setToolTipText("Select mode");
        zoomInB.setToolTipText("Zoom to selection");
        zoomFullB.setToolTipText("Zoom out");


        jenieB.setMargin(ins);
        playB.setMargin(ins);
        stopB.setMargin(ins);
        normalizeB.setMargin(ins);
        smoothB.setMargin(ins);
        reverseB.setMargin(ins);
        flipB.setMargin(ins);
        drawB.setMargin(ins);
        selectB.setMargin(ins);
        zoomInB.setMargin(ins);
        zoomFullB.setMargin(ins);

        jenieB.addActionListener(this);
        normalizeB.addActionListener(this);
        //smoothing repeats while the button is held down
        smoothB.addMouseListener(this);
        reverseB.addActionListener(this);
        flipB.addActionListener(this);
        zoomInB.addActionListener(this);
        zoomFullB.addActionListener(this);
        playB.addActionListener(this);
        stopB.addActionListener(this);
        drawB.addActionListener(this);
        selectB.addActionListener(this);

        add(Box.createHorizontalStrut(6));
        add(jenieB);
        add(Box.createHorizontalStrut(6));
        add(playB);
        add(stopB);
        add(Box.createHorizontalStrut(6));
        add(normalizeB);
        add(smoothB);
        add(reverseB);
        add(flipB);
        add(Box.createHorizontalStrut(6));
        add(drawB);
        add(selectB);
        add(Box.createHorizontalStrut(6));
        add(zoomInB);
        add(zoomFullB);

        // A Swing timer fires on the event thread, so repeated smoothing never runs alongside
        // other UI work. Its first event also comes 100 ms after start.
        smoothTimer = new Timer(100,this);

    }

    /**
     * Sources are matched by identity in a fixed order. A source that is not listed, such as the
     * smooth button itself, falls through with no effect.
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();

        PlotPanel pp = fJeniePanel.getPlotPanel();

        if (source == smoothTimer) {
            pp.smoothData();
        }
        else if (source == jenieB) {
            fJeniePanel.showGenPanel();
        }
        else if (source == normalizeB) {
            pp.normalizeData();
        }
        else if (source == reverseB) {
            pp.reverseData();
        }
        else if (source == flipB) {
            pp.flipData();
        }
        else if (source == zoomInB) {
            pp.zoomSelection();
        }
        else if (source == zoomFullB) {
            pp.zoomFull();
        }
        else if (source == playB) {
            // The player ignores play while already playing or before it has been given data, and
            // ignores stop when nothing is playing.
            pp.getPlayer().play();
        }
        else if (source == stopB) {
            pp.getPlayer().stop();
        }
        else if (source == drawB) {
            // The mode constants come from PlotPanel, which decides how later mouse input on the
            // plot is read.
            pp.setMode(PlotPanel.DRAW_MODE);
        }
        else if (source == selectB) {
            pp.setMode(PlotPanel.SELECT_MODE);
        }
    }

    /**
     * A click yields one more pass on top of the timer's. A quick click under 100 ms gets only
     * this one pass, while holding for 350 ms gives about three timer passes plus this one if the
     * pointer is released over the button.
     */
    public void mouseClicked(MouseEvent me) {
        fJeniePanel.getPlotPanel().smoothData();
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
        smoothTimer.start();
    }

    /**
     * Swing sends the release to the pressed button even if the pointer has moved off it, so the
     * timer always stops.
     */
    public void mouseReleased(MouseEvent me) {
        smoothTimer.stop();
    }
}

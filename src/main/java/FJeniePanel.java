/*
 * Builds the tool's main window content: a toolbar on top, the plot in the centre and a status row
 * at the bottom showing table size and mouse position. It also builds two extra frames, one for
 * function generation and one for sound settings, which stay hidden until showGenPanel or
 * showPlayerConfigPanel is called. Child panels are handed this panel so they can reach the plot
 * and call back into it, while plot data access is passed straight through to PlotPanel. PlotPanel
 * must exist before PlayerConfigPanel is built, because that panel asks the plot for its player.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class provides the main GUI for the F-Jenie Tool.
 *
 * @see FJenie
 */

public class FJeniePanel extends JPanel implements ActionListener {

    private FJenie     fJenie;
    private FGenPanel   fGenPanel;
    private JFrame      fGenFrame;
    private PlayerConfigPanel playerConfigPanel;
    private JFrame            pConfigFrame;
    private FJenieToolBar     fJenieToolBar;
    private PlotPanel  plotPanel;
    private JPanel     statusPanel;
    private JButton    setB;
    private JLabel     tableSizeLabel;
    private JLabel     xPosLabel;
    private JLabel     yPosLabel;
    /**
     * The pattern forces at least one integer digit and exactly three decimals, so 0.5 shows as
     * "0.500".
     */
    private static DecimalFormat df = new DecimalFormat("0.000");

    public FJeniePanel(FJenie fJenie) {

        setLayout(new BorderLayout());

        this.fJenie = fJenie;
        //Instantiate buffer creation panel
        fGenPanel = new FGenPanel(this);
        //Instantiate toolbar
        fJenieToolBar = new FJenieToolBar(this);
        add(fJenieToolBar,BorderLayout.NORTH);

        //Instantiate PlotPanel
        plotPanel = new PlotPanel(this);
        add(plotPanel,BorderLayout.CENTER);

        //set up the status panel
        statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,2));

        tableSizeLabel = new JLabel();

        // Must follow the label's creation just above, or setText would run on a null field; the
        // starting size comes from the plot.
        setTableSizeLabel(plotPanel.getTableSize());
        statusPanel.add(tableSizeLabel);
        setB = new JButton("Set");
        setB.addActionListener(this);

        JLabel mousePositionLabel = new JLabel("Mouse Position: ");
        statusPanel.add(mousePositionLabel);

        JLabel xLabel = new JLabel("X = ");
        statusPanel.add(xLabel);
        xPosLabel = new JLabel();
        statusPanel.add(xPosLabel);
        JLabel yLabel = new JLabel("Y = ");
        statusPanel.add(yLabel);
        yPosLabel = new JLabel();
        statusPanel.add(yPosLabel);

        add(statusPanel,BorderLayout.SOUTH);

        //Set up gen frame
        fGenFrame = new JFrame("Csound Function Generation");
        fGenFrame.getContentPane().add(fGenPanel,BorderLayout.CENTER);
        // Packing sizes the frame to the panel's preferred size, which then stays fixed because
        // resizing is turned off.
        fGenFrame.pack();
        fGenFrame.setResizable(false);

        //Set up PlayerConfig Panel
        playerConfigPanel = new PlayerConfigPanel(this);
        pConfigFrame = new JFrame("Sound Settings");
        pConfigFrame.getContentPane().add(playerConfigPanel,BorderLayout.CENTER);
        pConfigFrame.pack();
        pConfigFrame.setResizable(false);
    } //end public FJeniePanel(...)

    public PlotPanel getPlotPanel() {
        return plotPanel;
    }

    public float[] getPlotData() {
        return plotPanel.getPlotData();
    }

    public void setPlotData(float[] data) {
        plotPanel.setPlotData(data);
    }

    public void setTableSizeLabel(int size) {
        tableSizeLabel.setText("Table Size: " + size);
    }

    public void actionPerformed (ActionEvent ae) {
        //doesn't really do anything now
    }

    public void showGenPanel() {
        // The frame is placed only when it is not already on screen, so a frame the user has moved
        // keeps its place when asked for again.
        if (!fGenFrame.isShowing()) {
            fGenFrame.setLocation(500,200);
            fGenFrame.setVisible(true);
        }
    }

    public void showPlayerConfigPanel() {
        if (!pConfigFrame.isShowing()) {
            pConfigFrame.setLocation(600,300);
            pConfigFrame.setVisible(true);
        }
        // Runs whether or not the frame was already open.
        pConfigFrame.requestFocus();
    }

    /**
     * X is cut to a whole number, so 12.9 shows as "12", and Y is rounded to three decimals, so
     * 0.12345 shows as "0.123".
     */
    public void setXYLabels(Point2D.Float point) {
        xPosLabel.setText((int)point.x + "");
        yPosLabel.setText(df.format(point.y));
    }
}//end public class FJeniePanel

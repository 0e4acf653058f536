/*
 * Lets the user adjust the plot's OscPlayer. A volume slider writes the amplitude factor straight
 * through on every change, and a text field with a Set button parses a new oscillator frequency,
 * applies it and echoes it in a label. The player is taken from the owning panel's PlotPanel once,
 * at construction, and the same instance is kept afterwards. Starting slider and label values are
 * read from that player.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * This class provides a graphical user interface for setting
 * the OscPlayer configuration parameters
 * for playback of waveforms in the PlotPanel.
 *
 * @see OscPlayer
 * @see PlotPanel
 * @see FJeniePanel
 */


public class PlayerConfigPanel
    extends JPanel
    implements ActionListener, ChangeListener {


    private FJeniePanel fJeniePanel;
    private OscPlayer oscPlayer;

    private JSlider ampSlider;
    private JTextField freqTF;
    private JButton freqB;
    private JLabel freqL;

    public PlayerConfigPanel(FJeniePanel fJeniePanel) {

        this.fJeniePanel = fJeniePanel;
        oscPlayer = fJeniePanel.getPlotPanel().getPlayer();

        //Instatiate the panels
        JPanel volumePanel = new JPanel(new BorderLayout());
        JLabel volumeLabel = new JLabel("Volume",SwingConstants.CENTER);
        // The range 0 to 32767 matches the player's default factor and its 16-bit clamp: 0 mutes,
        // and 32767 maps a table value of 1.0 to full scale.
        ampSlider = new JSlider(JSlider.HORIZONTAL,0,Short.MAX_VALUE,
                                oscPlayer.getAmpFactor());
        ampSlider.addChangeListener(this);

        volumePanel.add(volumeLabel,BorderLayout.WEST);
        volumePanel.add(ampSlider,BorderLayout.CENTER);

        JPanel freqDisplayPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,0));
        JPanel freqSetPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,0));

        JLabel currentFreqLabel = new JLabel("Current Osc. Freq:");
        freqL = new JLabel(""+oscPlayer.getFrequency());
        freqDisplayPanel.add(currentFreqLabel);
        freqDisplayPanel.add(freqL);

        JLabel setFreqLabel = new JLabel("Set Osc. Freq:");
        freqTF = new JTextField(5);
        freqB = new JButton("Set");
        freqB.addActionListener(this);
        freqSetPanel.add(setFreqLabel);
        freqSetPanel.add(freqTF);
        freqSetPanel.add(freqB);

        //Add the panels
        setLayout(new GridLayout(0,1,0,0));
        add(volumePanel);
        add(freqDisplayPanel);
        add(freqSetPanel);

    } //end public PlayerConfigPanel(...)


    public void actionPerformed (ActionEvent ae) {
        //parse the float for the frequency...
        float frequency = 0;
        try {
            // Any parse failure, such as empty text or "abc", clears the field and leaves the
            // player's frequency unchanged.
            frequency = Float.parseFloat(freqTF.getText());
        }
        catch (Exception e) {
            freqTF.setText("");
            return;
        }
        //set the frequency
        oscPlayer.setFrequency(frequency);
        // Shows the parsed float rather than the typed text, so "440" appears as "440.0".
        freqL.setText(""+frequency);
    } //end public void actionPerformed(...)

    public void stateChanged (ChangeEvent ce) {
        // The slider reports changes while it is being dragged, so volume follows the knob
        // continuously during playback.
        int value = ampSlider.getValue();
        oscPlayer.setAmpFactor(value);

    }
}

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 *
 * This class provides a graphical user interface for generating
 * a function table the way a Csound f-statement does,
 * with the GEN routines GEN10 and GEN07.
 *
 * @see FJeniePanel
 * @see FTableSpinnerModel
 */


public class FGenPanel
    extends JPanel
    implements ActionListener {


    private FJeniePanel fJeniePanel;

    private JSpinner sizeSpinner;
    private JComboBox<String> genCB;
    private JTextField argsTF;
    private JButton genB;

    /**
     * The plot panel is only reached through this reference when Generate is pressed, so building
     * this panel does not need a plot to exist yet.
     */
    public FGenPanel(FJeniePanel fJeniePanel) {

        //the plot does not exist yet: it is reached when generating
        this.fJeniePanel = fJeniePanel;

        //Instatiate the panels
        JPanel sizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,0));
        JPanel genPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,0));
        JPanel argsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,0));

        sizeSpinner = new JSpinner(new FTableSpinnerModel());
        ((JSpinner.DefaultEditor)sizeSpinner.getEditor()).getTextField().setColumns(8);
        sizePanel.add(new JLabel("Table Size:"));
        sizePanel.add(sizeSpinner);

        genCB = new JComboBox<String>(new String[] {"GEN10", "GEN07"});
        genPanel.add(new JLabel("GEN Routine:"));
        genPanel.add(genCB);

        argsTF = new JTextField(20);
        genB = new JButton("Generate");
        genB.addActionListener(this);
        argsPanel.add(new JLabel("Arguments:"));
        argsPanel.add(argsTF);
        argsPanel.add(genB);

        //Add the panels
        setLayout(new GridLayout(0,1,0,0));
        add(sizePanel);
        add(genPanel);
        add(argsPanel);

    } //end public FGenPanel(...)


    public void actionPerformed (ActionEvent ae) {
        //parse the arguments, separated by spaces...
        float[] args;
        try {
            // Empty text splits into one empty word, which fails to parse, so an empty field is
            // treated like bad input. On any successful parse, args has at least one element.
            String[] words = argsTF.getText().trim().split("\\s+");
            args = new float[words.length];
            for (int i = 0; i < words.length; i++) {
                args[i] = Float.parseFloat(words[i]);
            }
        }
        catch (Exception e) {
            // A word that is not a number clears the field and leaves the current table untouched.
            argsTF.setText("");
            return;
        }
        int size = ((Integer)sizeSpinner.getValue()).intValue();
        float[] data = new float[size];
        if (genCB.getSelectedIndex() == 0) {
            //GEN10: sum of harmonic sine partials of strengths str1 str2 ...
            for (int k = 1; k <= args.length; k++) {
                for (int i = 0; i < size; i++) {
                    // The table holds exactly one period of each partial. For example, with size
                    // 256, k=1 and i=64, this adds str1 times sin(pi/2) = str1.
                    data[i] += args[k-1] * (float)Math.sin(2.0 * Math.PI * k * i / size);
                }
            }
        }
        else {
            //GEN07: a n1 b n2 c ... straight line segments
            int i = 0;
            // With a single value the loop below never runs, so the whole table takes that value.
            float last = args[0];
            // Pairs are read as (value, length) and each is followed by an end value. A trailing
            // length with no end value after it is ignored.
            for (int s = 0; s + 2 < args.length; s += 2) {
                // The length is truncated to an int. A length of 0 or less writes no points, and
                // the next segment then starts from its end value.
                int n = (int)args[s+1];
                for (int j = 0; j < n && i < size; j++, i++) {
                    // For example, "0 128 1" gives 0 + 1*64/128 = 0.5 at i=64. The end value
                    // itself is written only as the next segment's first point.
                    data[i] = args[s] + (args[s+2] - args[s]) * j / n;
                }
                // This is updated even when i < size cut the segment short, so the fill below uses
                // the last end value given.
                last = args[s+2];
            }
            // Points past the last segment repeat its end value. In a 256 table, "0 64 1" leaves
            // indices 64 to 255 at 1.
            for (; i < size; i++) {
                data[i] = last;
            }
        }
        //hand the table on and normalize it, as Csound does for a positive GEN number
        fJeniePanel.setPlotData(data);
        // Normalizing must come after setPlotData so it acts on the newly generated table.
        fJeniePanel.getPlotPanel().normalizeData();
    } //end public void actionPerformed(...)
}

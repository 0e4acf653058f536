/*
 * Builds the main window around an FJeniePanel and gives it File, Edit, View and Sound menus.
 * Every menu item is registered through addItem, so all menu clicks reach the one actionPerformed,
 * which picks the action by comparing the event source with the stored item fields and works on
 * the panel's PlotPanel. New, Open and Quit first pass through askToSave, which may call save;
 * Save passes the plot's current file and Save As passes null, so save shows the chooser.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

/**
 * This class starts the F-Jenie Tool: the main window and its menus.
 *
 * @see FJeniePanel
 */

public class FJenie extends JFrame implements ActionListener {

    /**
     * Every action asks this panel for its PlotPanel at event time instead of keeping one.
     */
    private FJeniePanel fJeniePanel;
    /**
     * One chooser serves Open, Save and Save As, so the error after a failed open reads the file
     * just chosen from it.
     */
    private JFileChooser fileChooser = new JFileChooser();

    /**
     * These fields are only compared by identity with the event source in actionPerformed.
     */
    private JMenuItem newMI, openMI, saveMI, saveAsMI, quitMI;
    private JMenuItem scaleMI, tableSizeMI, soundMI;
    private JCheckBoxMenuItem drawConnectedMI, wrapSmoothMI;

    public FJenie() {
        super("F-Jenie");

        fJeniePanel = new FJeniePanel(this);
        getContentPane().add(fJeniePanel,BorderLayout.CENTER);
        // Quit sends WINDOW_CLOSING to the window listeners, so it reaches this listener the same
        // way the title-bar close does.
        addWindowListener(new FJeniePanelClosure());

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        newMI    = addItem(fileMenu, new JMenuItem("New"));
        openMI   = addItem(fileMenu, new JMenuItem("Open..."));
        saveMI   = addItem(fileMenu, new JMenuItem("Save"));
        saveAsMI = addItem(fileMenu, new JMenuItem("Save As..."));
        quitMI   = addItem(fileMenu, new JMenuItem("Quit"));
        JMenu editMenu = new JMenu("Edit");
        scaleMI     = addItem(editMenu, new JMenuItem("Scale..."));
        tableSizeMI = addItem(editMenu, new JMenuItem("Table Size..."));
        JMenu viewMenu = new JMenu("View");
        // The cast holds because addItem returns the very item it was given.
        drawConnectedMI = (JCheckBoxMenuItem)addItem(viewMenu, new JCheckBoxMenuItem("Draw Connected"));
        wrapSmoothMI    = (JCheckBoxMenuItem)addItem(viewMenu, new JCheckBoxMenuItem("Wrap Smooth"));
        JMenu soundMenu = new JMenu("Sound");
        soundMI = addItem(soundMenu, new JMenuItem("Settings..."));
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewMenu);
        menuBar.add(soundMenu);
        setJMenuBar(menuBar);

        //the plot has no preferred size: open at a size it can be drawn on
        setSize(640,400);
    } //end public FJenie(...)

    /**
     * Registering this frame as listener is what routes each item to actionPerformed; returning
     * the item lets a field be set in the same line.
     */
    private JMenuItem addItem(JMenu menu, JMenuItem item) {
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();

        PlotPanel pp = fJeniePanel.getPlotPanel();

        if (source == newMI) {
            if (askToSave()) pp.newPlot();
        }
        else if (source == openMI) {
            // The && chain keeps the order: a cancelled save question shows no chooser, and a
            // cancelled chooser loads nothing and shows no error.
            if (askToSave() && fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION
                && !pp.loadFromFile(fileChooser.getSelectedFile())) {
                showError("Could not open " + fileChooser.getSelectedFile());
            }
        }
        else if (source == saveMI) {
            // When getCurrentFile gives null, save falls back to the chooser, so Save then acts
            // like Save As.
            save(pp.getCurrentFile());
        }
        else if (source == saveAsMI) {
            save(null);
        }
        else if (source == quitMI) {
            if (askToSave()) dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
        }
        else if (source == scaleMI) {
            // A cancelled dialog gives null, and parseFloat throws for null as for text like
            // "abc"; the catch turns both into no change, while "0.5" halves each value.
            String factor = JOptionPane.showInputDialog(this,"Scale by:");
            try {
                pp.scaleData(Float.parseFloat(factor));
            }
            catch (Exception e) {
                //not a number: nothing changes
            }
        }
        else if (source == tableSizeMI) {
            // A new model on each use starts from its default size.
            FTableSpinnerModel model = new FTableSpinnerModel();
            try {
                // A size the model rejects, such as 100 read from a file, throws here and the
                // spinner keeps the default.
                model.setValue(Integer.valueOf(pp.getTableSize()));
            }
            catch (IllegalArgumentException e) {
                //a table opened from a file need not be a power of 2: keep the default
            }
            if (JOptionPane.showConfirmDialog(this,new JSpinner(model),"Table Size",
                                              JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                // The size changes only when the dialog is closed with OK.
                pp.changeTableSize(((Integer)model.getValue()).intValue());
            }
        }
        else if (source == drawConnectedMI) {
            pp.setDrawConnected(drawConnectedMI.isSelected());
        }
        else if (source == wrapSmoothMI) {
            pp.setWrapSmooth(wrapSmoothMI.isSelected());
        }
        else if (source == soundMI) {
            fJeniePanel.showPlayerConfigPanel();
        }
    } //end public void actionPerformed(...)

    //saves to the file, or to one chosen when there is none; false when nothing was saved
    private boolean save(File file) {
        // A cancelled chooser returns false, which askToSave passes on, so New, Open or Quit then
        // stops.
        if (file == null) {
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return false;
            file = fileChooser.getSelectedFile();
        }
        if (fJeniePanel.getPlotPanel().saveToFile(file)) return true;
        showError("Could not save " + file);
        return false;
    }

    //true when New, Open or Quit may go on: nothing to save, saved, or not to be saved
    private boolean askToSave() {
        // An unmodified plot lets the caller go on without any dialog.
        if (!fJeniePanel.getPlotPanel().getModified()) return true;
        int answer = JOptionPane.showConfirmDialog(this,"Save the changes?","F-Jenie",
                                                   JOptionPane.YES_NO_CANCEL_OPTION);
        // YES hands back the save result, so a failed or cancelled save stops the caller; CANCEL
        // and closing the dialog both return false.
        if (answer == JOptionPane.YES_OPTION) return save(fJeniePanel.getPlotPanel().getCurrentFile());
        return answer == JOptionPane.NO_OPTION;
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this,message,"F-Jenie",JOptionPane.ERROR_MESSAGE);
    }

    public static void main(String[] args) {
        new FJenie().setVisible(true);
    }
} //end public class FJenie

/*
 * Ends the whole program when the watched window starts closing.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FJeniePanelClosure extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
        System.exit(0);
    }
}

/*
 * Modal dialog that collects three integers, the minimum circumference, the maximum circumference
 * and the padding, from text fields pre-filled with the values passed in. The constructor makes
 * the dialog visible as its last step, and because the dialog is modal it blocks there until the
 * dialog is disposed. After that, callers read canceled and the three fields. Cancel and the
 * window's close button leave the fields at their initial zero, because the constructor parameters
 * only pre-fill the text fields.
 */
package imaging.view;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Modaler Dialog fuer den kleinsten und groessten Bounding-Box-Umfang der
 * Objekte, die der Scan behaelt, und das Padding der Clusterung. Der
 * Konstruktor kehrt zurueck, wenn der Dialog geschlossen ist; nur OK setzt
 * canceled auf false.
 */
public class ObjectDialog
    extends JDialog
{
  int minCf;
  int maxCf;
  int padding;
  /**
   * Starts true so that any way of closing other than OK reads as a cancel.
   */
  boolean canceled = true;

  public ObjectDialog(int x, int y, int minCf, int maxCf, int padding)
  {
    super();
    this.setTitle("Objects");
    this.setModal(true);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    final JTextField minField = new JTextField("" + minCf, 6);
    final JTextField maxField = new JTextField("" + maxCf, 6);
    final JTextField paddingField = new JTextField("" + padding, 6);

    JButton okButton = new JButton(new AbstractAction("OK")
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Each field is parsed in turn. A field that holds no integer makes parseInt throw before
        // canceled is cleared and before dispose, so the dialog stays open, though fields parsed
        // before it are already written.
        ObjectDialog.this.minCf = Integer.parseInt(minField.getText().trim());
        ObjectDialog.this.maxCf = Integer.parseInt(maxField.getText().trim());
        ObjectDialog.this.padding = Integer.parseInt(
            paddingField.getText().trim());
        canceled = false;
        dispose();
      }
    }
    );

    JButton cancelButton = new JButton(new AbstractAction("Cancel")
    {
      public void actionPerformed(ActionEvent ae)
      {
        dispose();
      }
    }
    );

    // The grid fills in reading order: three label and field pairs, then the buttons. That makes
    // the fields the second, fourth and sixth components, OK the seventh and Cancel the eighth.
    getContentPane().setLayout(new GridLayout(4, 2, 4, 4));
    getContentPane().add(new JLabel("min. circumference"));
    getContentPane().add(minField);
    getContentPane().add(new JLabel("max. circumference"));
    getContentPane().add(maxField);
    getContentPane().add(new JLabel("padding"));
    getContentPane().add(paddingField);
    getContentPane().add(okButton);
    getContentPane().add(cancelButton);
    pack();
    setLocation(x, y);
    // For a modal dialog this call returns only after the dialog is closed, so the layout, pack
    // and location must come before it.
    setVisible(true);
  }
}

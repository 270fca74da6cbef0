/*
 * Wraps an optional caller-supplied component in a dialog with OK and Cancel buttons and records
 * how the dialog was closed. The constructor builds the layout through initComponents, places the
 * payload in the top cell and binds Escape to a cancel close. Escape, the window close box, the
 * Cancel button and the OK button all end in doClose, which stores the status, hides and disposes
 * the dialog, then fires a RETURN_STATUS property change. OK closes only after every registered
 * Validator passes; the first one that throws IOException has its message posted as a warning, and
 * the dialog stays open.
 */
package hec.rpt.client;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJDialog;
import rma.util.RMAIO;

@SuppressWarnings("serial")
public class OkCancelDialog extends RmaJDialog {

    /**
     * Status values stored by doClose; RET_CANCEL is also the initial value, so a dialog that
     * never closes through OK reports cancel.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    /**
     * Name of the bound property fired on close; the old value passed is always -1, so listeners
     * get an event for both RET_CANCEL and RET_OK.
     */
    public static final String RETURN_STATUS = "ReturnStatus";
    /**
     * Stays null when the constructor receives no payload, and jPanel1 then keeps its default
     * layout and stays empty.
     */
    protected JComponent _payload;
    ButtonCmdPanel _buttonCmdPanel;
    private JPanel jPanel1;

    /** Creates new form OkCancelDialog */
    public OkCancelDialog(java.awt.Window parent, JComponent payload, Dialog.ModalityType modal) {
        super(parent, "", modal);

        initComponents();
        // initComponents must run first because it creates jPanel1, into which the payload is
        // placed.
        if (payload != null) {
            _payload = payload;
            jPanel1.setLayout(new java.awt.GridBagLayout());
            // Both weights are 1.0 and fill is BOTH, so the payload takes all the space of
            // jPanel1.
            jPanel1.add(payload, new java.awt.GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0,
                    0));
        }
        String cancelName = "cancel";
        // The binding sits on the root pane under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape
        // cancels whichever child of the dialog has focus.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelName);
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put(cancelName, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                doClose(RET_CANCEL);
            }
        });
    }

    /**
     * Read after a modal setVisible(true) returns, or from a RETURN_STATUS listener; it is RET_OK
     * only when OK passed validation.
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();

        // Closing through the window frame counts as cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog();
            }
        });

        getContentPane().setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0);
        add(jPanel1, gridBagConstraints);

        _buttonCmdPanel = new ButtonCmdPanel(12);
        // The button row sits in row 1 with vertical weight 0, so on resize only the content panel
        // above it grows.
        gridBagConstraints = new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0);
        add(_buttonCmdPanel, gridBagConstraints);
        // 4 is the cancel command, 8 the ok command
        _buttonCmdPanel.addCmdPanelListener(evt -> {
            // Any command ID other than 4 or 8 is ignored.
            switch (evt.getID()) {
                case 4:
                    cancelButtonActionPerformed();
                    break;
                case 8:
                    okButtonActionPerformed();
                    break;
            }
        });
        pack();
    }

private void okButtonActionPerformed() {
    // A failed validation returns without closing, so the user can correct the input and press OK
    // again.
    if (!validateDialog()){
        return;
    }
    doClose(RET_OK);
}

private void cancelButtonActionPerformed() {
    closeDialog();
}

    /** Closes the dialog */
private void closeDialog() {
    doClose(RET_CANCEL);
}

private void doClose(int retStatus) {
    // The status is stored before the dialog is hidden, because hiding a modal dialog lets the
    // caller blocked in setVisible(true) continue and read getReturnStatus.
    returnStatus = retStatus;
    setVisible(false);
    dispose();
    // Listeners are notified only after the dialog is disposed; setModified(false) then resets the
    // modified state kept by RmaJDialog.
    firePropertyChange(RETURN_STATUS, -1, retStatus);
    setModified(false);
}

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Tries the Nimbus look and feel; any failure is logged and the default look and feel
            // stays in place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(OkCancelDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(OkCancelDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(OkCancelDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(OkCancelDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // With a null payload the dialog shows only the button row; closing it through the
                // frame ends the JVM.
                OkCancelDialog dialog = new OkCancelDialog(new JFrame(), null, Dialog.ModalityType.APPLICATION_MODAL);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                            @Override
                            public void windowClosing(java.awt.event.WindowEvent e) {
                                System.out.println("WindowAdpater: windowClosing");
                                System.exit(0);
                            }

                            @Override
                            public void windowClosed(java.awt.event.WindowEvent e) {
                                System.out.println("WindowAdpater: windowClosed");
                                System.exit(0);
                                super.windowClosed(e);
                            }
                        });
                dialog.setVisible(true);
            }
        });
    }
    private int returnStatus = RET_CANCEL;
    /**
     * Validators run in insertion order; nothing removes them, and one added twice runs twice.
     */
    List<Validator> _validators = new ArrayList<>();

    public void addValidator(Validator validator){
        _validators.add(validator);
    }

    /**
     * Returns true when no validators are registered. It stops at the first IOException, so later
     * validators do not run, and the message is shown with this dialog as parent.
     */
    public boolean validateDialog(){
        for (Validator validator : _validators) {
            try {
                validator.validate();
            } catch (IOException e) {
                RMAIO.postWarning(this, e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * An implementation rejects input by throwing IOException with a message for the user;
     * returning normally accepts it.
     */
    public interface Validator{
        void validate()  throws IOException;
    }
}

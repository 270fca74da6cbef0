/*
 * Builds a static about window: a white dialog that stacks a logo, a descriptive HTML blurb, a
 * partner panel of text and logo, a contact block that carries the build version, and a Close
 * button. The constructor calls jbInit to assemble the components and then packs. jbInit reads the
 * version from the application's build properties and formats it into the HTML templates. The
 * Close button reaches okButtonActionPerformed through a separate adapter listener, which hides
 * and disposes the dialog.
 */
package hec.rpt.client;

import hec.rpt.RPT;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.util.RMAIO;

public class AboutDialog extends JDialog
{
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel tncPanel = new JPanel();
  JButton  okButton = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel rptIcon = new JLabel();
  JLabel tncIcon = new JLabel();
  
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JEditorPane jTextArea1 = new JEditorPane();
  /**
   * MessageFormat treats single quotes and braces specially, so any text added to these templates
   * must escape them; this top template has no placeholder, so formatting it with the version
   * argument leaves its text as written.
   */
  MessageFormat _aboutText = new MessageFormat("<html><body><font face=arial>The Regime Prescription Tool (HEC-RPT) is designed to <br>help groups of scientists, engineers, and water managers <br>access hydrologic data and draft flow recommendations <br>while they formulate different ways to manage rivers.</font></body></html>");
  String _tncAboutTxt = "<html><body> <font face=arial>HEC-RPT is the first joint<br>software development by the<br>U.S. Army Corps of Engineers<br>and The Nature Conservancy.</font><br></body></html>";
  /**
   * Placeholder {0} after "Version" receives the build version string that jbInit passes in.
   */
  MessageFormat _aboutTextBottom = new MessageFormat("<html><body><font face=arial size=\"-1\"><i><br>For more information please contact:</i><br><br></font><table font face=arial><tr><td width = 250><font face=arial size=\"-1\" ><b><i>Hydrologic Engineering Center </b></i> <br><i>Institute for Water Resources<br>US Army Corps of Engineers<br>100 Example Street<br>Sampletown, CA 00000 <br></i></font></td><td><font face=arial size=\"-1\" ><br> <br> <br><b>Version {0}</b></font></td></tr><table></font></body></html>");
  /**
   * Any exception from jbInit or pack is only printed, so a partly built dialog can still be
   * returned. DISPOSE_ON_CLOSE releases the window when the user closes it from the title bar.
   */
  public AboutDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
    try { 
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * No-argument form: the owner is a newly created hidden Frame and the dialog is non-modal.
   */
  public AboutDialog()
  {
    this(new Frame(), "AboutDialog", false);
  }

  private void jbInit() throws Exception
  {
    this.setTitle("About HEC-RPT");
    this.getContentPane().setBackground(Color.WHITE);
  
    jPanel1.setLayout(gridBagLayout2);
    // A null background makes a Swing component report its parent's background, so the white
    // content pane shows through the panels and editor panes.
    jPanel1.setBackground(null);
    okButton.setText("Close");
    okButton.addActionListener(new AboutDialog_jButton1_actionAdapter(this));
    jPanel2.setLayout(gridBagLayout1);
    
    rptIcon.setIcon(null);
    rptIcon.setText("");
    rptIcon.setIcon(RmaImage.getImageIcon("images/icons/rpt/rpt_about2.GIF"));
    tncIcon.setIcon(RmaImage.getImageIcon("images/icons/rpt/tnc_about.gif"));
    this.getContentPane().setLayout(gridBagLayout3);
   
    jTextArea1.setToolTipText("");
    jTextArea1.setBackground(null);
    jTextArea1.setEditable(false);
    jTextArea1.setContentType("text/html");    
    // The version falls back to 0.0.00 when the build properties can't be loaded or lack the label
    // key, so some version is always shown.
    Properties buildProperties = RMAIO.getAppVersionProperties(RPT.class);
    String version = "0.0.00";
    if(buildProperties != null && buildProperties.containsKey("rpt.version.buildnumber.label"))
    {
      version = buildProperties.getProperty("rpt.version.buildnumber.label");
    }
      
    Object[] arg = new Object[] {version};
    
    jTextArea1.setText(_aboutText.format(arg));
    
    JEditorPane jTextArea2 = new JEditorPane();
    jTextArea2.setToolTipText("");
    jTextArea2.setBackground(null);
    jTextArea2.setEditable(false);
    jTextArea2.setContentType("text/html");    
    jTextArea2.setText(_aboutTextBottom.format(arg));
    
    JEditorPane tncTextArea = new JEditorPane("text/html", _tncAboutTxt);
    tncTextArea.setBackground(null);
    tncTextArea.setBackground(null);
    tncTextArea.setToolTipText("");

    // One constraints object is reused for both cells. GridBagLayout copies the constraints when a
    // component is added, so changing gbc afterwards doesn't move the first cell; every field is
    // set again before the second add.
    GridBagConstraints gbc = new GridBagConstraints();
    tncPanel = new JPanel(new GridBagLayout());
    gbc.gridx  = 0;                                  // starting column                                       
    gbc.gridy = 0;                                         // starting row
    gbc.gridwidth = 1;                                   // number of columns to span                                    
    gbc.gridheight = 1;                                  // number of rows to span
    gbc.weightx   = 0.0;                         // relative horizontal size
    gbc.weighty   = 0.0;                                   // relative vertical size
    gbc.anchor = GridBagConstraints.WEST;          // initial alignment when smaller than cell
    gbc.fill = GridBagConstraints.NONE;            // initial behavior when resizing
    gbc.insets = new Insets(0,0,0,0);                  // insets around component
    tncPanel.add(tncTextArea, gbc);
    
    gbc.gridx  = 1;                                  // starting column                                       
    gbc.gridy = 0;                                         // starting row
    gbc.gridwidth = 1;                                   // number of columns to span                                    
    gbc.gridheight = 1;                                  // number of rows to span
    // The icon column takes all extra width because the text column has weight 0, and HORIZONTAL
    // fill stretches its label across it.
    gbc.weightx   = 2.0;                         // relative horizontal size
    gbc.weighty   = 0.0;                                   // relative vertical size
    gbc.anchor = GridBagConstraints.WEST;          // initial alignment when smaller than cell
    gbc.fill = GridBagConstraints.HORIZONTAL;            // initial behavior when resizing
    gbc.insets = RmaInsets.INSETS0000;                  // insets around component
    tncPanel.add(tncIcon, gbc);
    
    jPanel2.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));

    jPanel1.add(rptIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));

    // The content pane is a single column: row 0 is the logo panel, 1 the description, 2 the
    // partner panel, 3 the contact and version text, 4 the Close button. Only row 3 has weighty
    // 1.0, so it absorbs any extra height when the dialog grows.
    this.getContentPane().add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    this.getContentPane().add(jTextArea1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0,0), 0, 0));
    this.getContentPane().add(tncPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
     this.getContentPane().add(jTextArea2, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.getContentPane().add(jPanel2, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    jPanel2.setBackground(null);
    jPanel1.setBackground(null);
    tncPanel.setBackground(null);

  }
  
  /**
   * Hides and then disposes, releasing the window's native resources.
   */
  public void okButtonActionPerformed(ActionEvent e)
  {
    this.setVisible(false);
    this.dispose();
  }
  
  /**
   * Standalone preview: tries the system look and feel and keeps the default look if that fails,
   * then shows the modal dialog with no owner at screen position 250,250; setVisible blocks until
   * it closes.
   */
  public static void main(String arg[])
  {
    try { 
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception exception) {
      ;
    }
    AboutDialog ad = new AboutDialog(null, "", true);
    ad.setLocation(250,250);
    ad.pack();
    ad.setVisible(true);

    
  }
}

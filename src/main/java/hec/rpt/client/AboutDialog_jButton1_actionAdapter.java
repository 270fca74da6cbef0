/*
 * One sentence: forwards each Close button click to the dialog's okButtonActionPerformed, which
 * hides and disposes it.
 */
package hec.rpt.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutDialog_jButton1_actionAdapter implements ActionListener
{
  private AboutDialog adaptee;
  AboutDialog_jButton1_actionAdapter(AboutDialog adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.okButtonActionPerformed(e);
  }

}

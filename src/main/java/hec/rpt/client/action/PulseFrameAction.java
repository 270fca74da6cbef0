/*
 * Base action that forwards any Swing event to an abstract method, handing it
 * PulsinatorFrame.getFrame() in place of the event.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class PulseFrameAction extends AbstractAction
{
    @Override
    public void actionPerformed(ActionEvent e)
    {
        actionPerformed(PulsinatorFrame.getFrame());
    }

    abstract public void actionPerformed(PulsinatorFrame frame);
}

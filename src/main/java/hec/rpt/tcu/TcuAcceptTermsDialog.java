/*
 * Extends the base TCU dialog with accept and decline radio buttons that gate the OK button, which
 * is enabled only while the accept button is selected. The base constructor calls the overridden
 * buildControls, getCmdPanelOptions and createCmdPanelListener, then shows the dialog modally.
 * Cancel, OK and closing the window each set canceled and hide the dialog. tcuAccepted reads the
 * result after the constructor returns.
 */
package hec.rpt.tcu;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;

public class TcuAcceptTermsDialog extends TcuDialog
{
	private boolean _accepted = false;
	private JRadioButton acceptRadio;
	private JRadioButton denyRadio;

	public TcuAcceptTermsDialog(Frame parent, TcuInfo info)
	{
		// The base constructor builds, packs and shows the modal dialog, so this returns only
		// after the dialog is hidden; acceptRadio and denyRadio have no initializers, so the
		// values buildControls assigns during it are kept.
		super( parent, info );
	}

	protected void buildControls( TcuInfo info )
	{
		// The base layout uses rows 0, 1 and 3, so the radio panel goes into the free row 2
		// between the text and the buttons.
		super.buildControls( info );

		acceptRadio = new JRadioButton( "I agree to the above Terms and Conditions for Use" );
		denyRadio = new JRadioButton( "I DO NOT agree with the above Terms and Conditions for Use" );
		JPanel panel = new JPanel( new GridBagLayout() );

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		getContentPane().add( panel, gbc );

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		panel.add( acceptRadio, gbc );

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		panel.add( denyRadio, gbc );

		ButtonGroup bg = new ButtonGroup();
		bg.add( acceptRadio );
		bg.add( denyRadio );

		// 8 is the OK button of the command panel
		denyRadio.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Choosing decline disables OK again, so OK can only be pressed while accept is
				// selected.
				_cmdPanel.setButtonEnable( 8, false );
			}
		} );
		acceptRadio.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				_cmdPanel.setButtonEnable( 8, true );
			}
		} );

		// Starts on decline with OK disabled, so the user must actively pick accept.
		_cmdPanel.setButtonEnable( 8, false );
		denyRadio.setSelected( true );

		// Window closing is routed to the listener below so that it counts as a cancel.
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		this.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				canceled = true;
				setVisible( false );
			}
		} );
	}

	/**
	 * Cancel (4) sets canceled and OK (8) clears it; both hide the dialog, which ends the modal
	 * wait in the constructor.
	 */
	protected ButtonCmdPanelListener createCmdPanelListener()
	{
		return new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed( java.awt.event.ActionEvent e )
			{
				switch ( e.getID() )
				{
					// cancel
					case 4:
						canceled = true;
						setVisible( false );
						break;
					// ok
					case 8:
						canceled = false;
						setVisible( false );
						break;

					default:
						break;

				}
			}
		};
	}

	public boolean tcuAccepted()
	{
		// True only if the dialog was not canceled and accept is selected when it closed.
		return ( canceled || !acceptRadio.isSelected() ) ? false : true;

	}

	/**
	 * 12 is 4 plus 8, the button IDs handled in createCmdPanelListener.
	 */
	protected int getCmdPanelOptions()
	{
		// cancel and ok buttons
		return 12;
	}

}

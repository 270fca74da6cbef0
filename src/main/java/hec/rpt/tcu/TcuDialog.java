/*
 * Modal dialog showing a TcuInfo's text in a read-only editor pane, with a Print button and a
 * command panel. Both constructors build the controls, pack, fix the size at 440 by 336, center
 * over the parent and show the dialog, so they block until it is hidden. Subclasses change the
 * buttons and their handling by overriding buildControls, getCmdPanelOptions and
 * createCmdPanelListener. These are called from the constructor before subclass field initializers
 * run.
 */
package hec.rpt.tcu;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.print.DocumentRenderer;

public class TcuDialog extends RmaJDialog
{
	private JEditorPane _tcuText;
	protected ButtonCmdPanel _cmdPanel;
	/**
	 * Package-visible so subclass listeners can record a cancel; the base listener never sets it.
	 */
	boolean canceled = false;

	public TcuDialog(Dialog parent, TcuInfo info)
	{
		super(parent, true);
		buildControls(info);
		pack();
		// Set after pack, so this fixed size replaces the packed size.
		setSize( 440, 336 );
		setLocationRelativeTo(getParent());
		setVisible(true);
	}
	public TcuDialog(Frame parent, TcuInfo info)
	{
		super(parent, true);
		buildControls(info);
		pack();
		setSize( 440, 336 );
		setLocationRelativeTo(getParent());
		setVisible( true );
	}
	protected void buildControls(TcuInfo info)
	{
		// Rows used are 0 for the label, 1 for the text and 3 for the buttons; row 2 is left for
		// subclasses.
		getContentPane().setLayout( new GridBagLayout() );
		setTitle( info.getTitle() );

		GridBagConstraints gbc = new GridBagConstraints();
		
		JLabel label = new JLabel( "Please read the following TCU carefully" );
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;

		Font font = label.getFont();
        font = new Font(font.getName(),Font.BOLD,font.getSize());
		label.setFont( font );
		
		getContentPane().add( label, gbc );
		
		// The mime type picks the editor kit, for example "text/rtf" for the RTF resources TcuInfo
		// reads.
		_tcuText = new JEditorPane(info.getMimeType(),info.getText());
		_tcuText.setEditable( false );
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		// The text row alone takes extra vertical space when the dialog grows.
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		JScrollPane scrollPane = new JScrollPane( _tcuText );
		
		getContentPane().add( scrollPane, gbc );

		JPanel panel = new JPanel( new GridBagLayout() );
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;

		getContentPane().add( panel, gbc );

		JButton printButton = new JButton( "Print" );
		printButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				printTcu();
			}
		} );
		printButton.setIcon(null);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		// ipadx widens the Print button and is reset to 0 below because gbc is reused for the
		// command panel.
		gbc.ipadx = 28;
		panel.add( printButton, gbc );

		// Options come from an overridable method, so subclasses choose the buttons before the
		// listener is attached.
		_cmdPanel = new ButtonCmdPanel( getCmdPanelOptions() );
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.ipadx = 0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		panel.add( _cmdPanel, gbc );
		_cmdPanel.addCmdPanelListener( createCmdPanelListener() );
		try
		{
			// Moves the view to the top of the text; any exception is ignored.
			_tcuText.setCaretPosition( 0 );
		}
		catch ( Exception e )
		{

		}
	}

	/**
	 * Handles only button 256, the single button from getCmdPanelOptions, by hiding the dialog.
	 */
	protected ButtonCmdPanelListener createCmdPanelListener()
	{
		return new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed( java.awt.event.ActionEvent e )
			{
				switch ( e.getID() )
				{
					// the single button of the command panel
					case 256:
						setVisible( false );
						break;
					default:
						break;

				}
			}
		};
	}

	protected void printTcu()
	{
		DocumentRenderer renderer = new DocumentRenderer();
		// Prints the editor pane's current document.
		renderer.print( _tcuText );
	}

	protected int getCmdPanelOptions()
	{
		return 256;
	}
	
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}
}

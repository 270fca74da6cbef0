/*
 * Adds an "HEC-RPT" item to the host application's first menu that opens one PulsinatorFrame on
 * demand. On the first selection the action sets the data type factory, builds and places the
 * frame, and loads the workspace's project file from workspacePath/rpt/<title>.eco when it exists.
 * If that file is missing or fails to open, it starts a new project instead. Later selections show
 * the same frame again.
 */
package hec.rpt.pluggin;

import hec.appInterface.AppDaddy;
import hec.gfx2d.DataTypeFactory;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.StateColorFactory;
import hec.rpt.model.Project;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;

import rma.util.RMAIO;

public class ResSimPluggin
{
	
	public ResSimPluggin()
	{
		PulsinatorAction action = new PulsinatorAction();
		((JFrame) (Object) AppDaddy.getFrame()).getJMenuBar().getMenu( 0 ).add( action );
		action.setEnabled( true );
	}
	
	public static void main( String[] args )
	{
		
		new ResSimPluggin();
	}
	
	private class PulsinatorAction extends AbstractAction
	{
		/**
		 * Stays null until the first actionPerformed, then is reused, so setup runs once per
		 * action.
		 */
		PulsinatorFrame _frame = null;
		
		public PulsinatorAction()
		{
			
			super.putValue( Action.NAME, "HEC-RPT" );
			
			setEnabled( false );
		}
		
		public void actionPerformed( ActionEvent e )
		{
			
			if ( _frame == null )
			{
				// as PulsinatorFrame.main: the factory before the frame, a new project before opening
				DataTypeFactory.setFactory( new StateColorFactory() );
				_frame = new PulsinatorFrame();
				PulsinatorFrame.FRAME = _frame;
				// Closing the frame hides it without exiting the host application.
				_frame.setExitOnClose( false );
				_frame.setLocation( 250, 250 );
				_frame.setSize( 800, 600 );
				
				String workspacePath = AppDaddy.getWorkspace().getWorkspacePath();
				String projectName = AppDaddy.getWorkspace().getTitleName();
				// For example, workspace path "C:/ws" and title "Dam" give "C:/ws/rpt/Dam.eco".
				String pulsinatorProjName = workspacePath + "/rpt/"
						+ projectName + ".eco";
				
				File f = new File( pulsinatorProjName );
				if ( f.exists() )
				{
					try
					{
						_frame.newProject();
						_frame.openProject( f );
					}
					catch ( Exception exp )
					{
						// On failure the error goes to the host frame and a fresh project replaces
						// whatever the failed open left behind.
						RMAIO.postError((JFrame) (Object) (AppDaddy.getFrame()), exp.getMessage(),
								"Message"  );
						_frame.newProject();
					}
				}
				else
				{
					_frame.newProject();
				}
				
				// Both flags are cleared so a just-loaded or just-created project does not count
				// as changed.
				_frame.setModified( false );
				if ( Project.getCurrentProject() != null )
					Project.getCurrentProject().setModified( false );
			}
			
			_frame.setVisible( true );
		}
		
	}
	
}

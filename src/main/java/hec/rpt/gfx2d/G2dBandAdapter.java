/*
 * A mouse adapter for drawing a band section as time/flow points on a viewport. The first left
 * click starts a working point list and sets an end-of-band marker one year after that click's
 * date. Later clicks insert points in time order, and a BandFlowEditingGlyph found in the edit
 * component draws them. A double click, or "Save Changes" in the right-click menu, hands the
 * points to the BandFlow returned by the subclass's getBandFlow. "Discard Changes" drops them
 * instead. While points are being inserted, mouseMoved tracks whether the pointer is past the
 * marker, and mouseClicked then pins the next click's x to the marker.
 */
package hec.rpt.gfx2d;

import hec.gfx2d.G2dComponent;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMouseAdapter;
import hec.gfx2d.G2dViewportEditComponent;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.client.BandFlowEditingGlyph;
import hec.rpt.client.CurrentDisplayedSystem;
import hec.rpt.client.PulsinatorTitleGenerator;
import hec.rpt.model.BandFlow;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.JButtonGroup;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.util.RMAConst;

public abstract class G2dBandAdapter extends G2dMouseAdapter {
	/**
	 * Holds the component whose glyph list findGlyph searches; when it is null, no editing glyph
	 * is used.
	 */
	G2dViewportEditComponent _editComponent = null;
	/**
	 * Holds the custom cursor reported by getCursor; it stays null until setCursor is first
	 * called.
	 */
	Cursor _chCursor;
	G2dComponent _g2dComponent;

	public static final String CH_CURSOR= "CrossHairCursor";
	Image disabledCursorImg = null;
	Image activeCursorImg = null;

	/**
	 * The glyph that draws the working points, the marker and the pointer position; it is null
	 * when the edit component holds none.
	 */
	BandFlowEditingGlyph mBandFlowEditGlyph = null;

	/**
	 * Both cursor images are loaded relative to the canvas. The glyph is looked up only here, so a
	 * BandFlowEditingGlyph added to the edit component later is never found.
	 */
	public G2dBandAdapter(G2dViewportEditComponent c, G2dComponent canvas) {
		super();
		_editComponent = c;
		activeCursorImg = RmaImage.loadURLImage(canvas, "images/icons/rpt/CHCursorActive.gif");
		disabledCursorImg = RmaImage.loadURLImage(canvas, "images/icons/rpt/CHCursor.gif");
		// When the image fails to load, no custom cursor is set, and getCursor falls back to the
		// superclass cursor.
		if(activeCursorImg != null)
		{
			this.setCursor(activeCursorImg);
		}
		this._g2dComponent = canvas;
		mBandFlowEditGlyph = findGlyph();
	}	

	/**
	 * Uses red unless a band exists. In that case it takes the band's own line color, or the
	 * current state's line color when the band has no line properties, and it keeps red if neither
	 * has any.
	 */
	private Color getDrawingColor() {
		Color c = Color.RED;
		BandFlow bf = getBandFlow();
		if(bf != null) {
			G2dLineProperties properties = bf.getLineProperties();
			if(properties == null){
				StateReference sr = CurrentDisplayedSystem.getCurrentState();
				State st = sr.getState();
				properties = st.getLineProperties();
			}
			if(properties != null) {
				c = properties.getLineColor();
			}
		}
		return c;
	}

	/**
	 * Drops the working points and leaves insert mode without touching the BandFlow. It also
	 * resets the glyph's end time to -1 and its band to null so the drawn preview disappears on
	 * the next repaint.
	 */
	public void abort() {
		if(mEditBandFlow!=null) {
			mEditBandFlow.clear();
		}
		INSERTING_PTS = false;
		mBandFlowEditGlyph.setEndOfBandTime(-1);
		mBandFlowEditGlyph.setBandFlow(null);
		((Viewport)this._g2dComponent).setDirty();
		this._g2dComponent.repaint();
	}

	/**
	 * Turns the image into a cursor with its hotspot at (16,16) and routes it through
	 * setCursor(Cursor), so the property change fires.
	 */
	private void setCursor(Image img) {
		this.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(16,16), CH_CURSOR));
	}

	/**
	 * Fires a "Cursor" property change with the old and new values, so listeners on
	 * _propertyChangeSupport see each switch between the active and disabled cursors.
	 */
	public void setCursor(Cursor cursor)
	{
		Object oldCursor = _chCursor;
		_chCursor = cursor;
		_propertyChangeSupport.firePropertyChange("Cursor", oldCursor, _chCursor);
	}

	@Override
	public Cursor getCursor() {
		if (_chCursor ==  null) {
			return super.getCursor();
		}
		return _chCursor;
	}

	//Editing Variables
	private boolean mClipXPointsToEndOfMarker = false;
	/**
	 * The working points, kept in ascending time order by insertTime. It is null until the first
	 * click and is emptied by commit and abort.
	 */
	private List<Point2D> mEditBandFlow = null;
	/**
	 * The time beyond which clicks are pinned to the marker. It is set to one year after the first
	 * click, or after any later click earlier than the first point.
	 */
	double mEndOfBandMarker = 0;
	int EDITING_MODE = 0;
	/**
	 * True from the first left click until commit or abort; it gates the popup menu, mouseMoved
	 * tracking and commit.
	 */
	boolean INSERTING_PTS = false; 

	@Override
	public void mouseClicked(MouseEvent e) {
		java.awt.Point mousePoint = e.getPoint();
		// mouseMoved sets this flag when the pointer is past the marker, so the click lands
		// exactly on the marker's x pixel.
		if(mClipXPointsToEndOfMarker) {
			int x = ((Viewport)this._g2dComponent).getScale().e2x(mEndOfBandMarker);
			mousePoint.x = x;
		}
		StateReference sr = CurrentDisplayedSystem.getCurrentState();
		if(mBandFlowEditGlyph!=null) {
			mBandFlowEditGlyph.setDrawColor(this.getDrawingColor());
		}
		// The color update above runs even when no state is displayed; without a state, nothing
		// else happens.
		if(sr==null) {
			return;
		}
		// A non-left click during insertion opens a Save/Discard menu at the click position;
		// outside insertion, non-left clicks are ignored.
		if(!pressedButton1(e) && INSERTING_PTS) {
			JPopupMenu popupMenu = new JPopupMenu();
			JMenuItem menuItem = new JMenuItem("Save Changes");
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commit();
				}
			});
			popupMenu.add(menuItem);
			menuItem = new JMenuItem("Discard Changes");
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					abort();
					
				}
			});
			popupMenu.add(menuItem);
			popupMenu.show((Component)e.getSource(), e.getX(),e.getY());
			return;
		}

		if(!pressedButton1(e)) {
			return;
		}
		// AWT delivers a count-1 click before the count-2 click of a double click, so the first
		// half adds a point and the second half commits. Counts of 3 or more add points again.
		if(e.getClickCount()!=2) {
			double worldTimeValue = ((Viewport)this._g2dComponent).getScale().x2e(mousePoint.x);
			double worldFlowValue = ((Viewport)this._g2dComponent).getScale().y2n(mousePoint.y);
			BandFlow bandFlow =  getBandFlow();
			if(bandFlow == null) {
				bandFlow = new BandFlow();
			}
			// The mode is CREATE when the band has no points and EDIT otherwise; a missing band is
			// replaced by a new BandFlow just for this check.
			EDITING_MODE = bandFlow.isEmpty()?CREATE:EDIT;

			if(!INSERTING_PTS){
				mEditBandFlow = new ArrayList<Point2D>();
				// The marker is the clicked date moved one year later, with the last argument of
				// setYearMonthDay given as 0.
				HecTime hTime = new HecTime((int)worldTimeValue, 1);
				hTime.setYearMonthDay(hTime.year()+1, hTime.month(), hTime.day(), 0);
				mEndOfBandMarker =hTime.value();
				insertTime(new Point2D.Double(worldTimeValue, worldFlowValue), mEditBandFlow);

				if(mBandFlowEditGlyph!=null) {
					mBandFlowEditGlyph.setEndOfBandTime(mEndOfBandMarker);
					mBandFlowEditGlyph.setBandFlow(mEditBandFlow);
					((Viewport)this._g2dComponent).setDirty();
					((Viewport)this._g2dComponent).repaint();
				}
				INSERTING_PTS = true;
			}
			else {
				// A click earlier than the first point moves the marker to one year after that
				// click. Points past the new marker are dropped, so the band never spans more than
				// that year.
				int tempWorldTimeValue = (int)mEditBandFlow.get(0).getX();
				if( RMAConst.isValidValue(tempWorldTimeValue) && worldTimeValue < tempWorldTimeValue) {
					HecTime hTime = new HecTime((int) worldTimeValue, 1);
					hTime.setYearMonthDay(hTime.year()+1, hTime.month(), hTime.day(), 0);
					mEndOfBandMarker =hTime.value();
					removeTimesAfter(mEditBandFlow, (int)mEndOfBandMarker);
				}
				// A click on the same day as an existing point replaces that point instead of
				// adding a second one.
				insertTime(new Point2D.Double(worldTimeValue, worldFlowValue), mEditBandFlow);

				if(mBandFlowEditGlyph!=null) {
					mBandFlowEditGlyph.setEndOfBandTime(mEndOfBandMarker);
					mBandFlowEditGlyph.setBandFlow(mEditBandFlow);
					((Viewport)this._g2dComponent).setDirty();
					((Viewport)this._g2dComponent).repaint();
				}
			}
		}
		else {
			commit();
		}
	}

	/**
	 * Does nothing unless points are being inserted. The points are copied into parallel arrays,
	 * times cast to int, before the list is cleared, so the copy must come first. The band section
	 * is added to the current BandFlow last, after the glyph preview has been reset.
	 */
	public void commit() {
		if(INSERTING_PTS) {
			EDITING_MODE = NO_EDIT;
			INSERTING_PTS = false; 
			if(mBandFlowEditGlyph!=null) {
				setCursor(activeCursorImg);
				mBandFlowEditGlyph.setEndOfBandTime(-1);
				mBandFlowEditGlyph.setBandFlow(null);
				((Viewport)this._g2dComponent).setDirty();
				this._g2dComponent.repaint();
			}
			BandFlow bf = getBandFlow();
			int [] times = new int[mEditBandFlow.size()];
			double [] values = new double[mEditBandFlow.size()];
			for(int i = 0; i<times.length; i++){
				times[i] = (int)mEditBandFlow.get(i).getX();
				values[i]= mEditBandFlow.get(i).getY();
			}
			mClipXPointsToEndOfMarker = false;
			mEditBandFlow.clear();
			bf.addBandSection(times, values);
		}
	}

	/**
	 * These two HecTime objects are reused by every insertTime call to compare day numbers, rather
	 * than being allocated per point.
	 */
	HecTime filterTime1 = new HecTime(),filterTime2 = new HecTime();
	/**
	 * Keeps the list sorted by time. For example, with points at times 10, 20 and 30, each on a
	 * different day, a new point at 25 goes in at index 2. A point on the same day as 20 replaces
	 * it at index 1, and a point at 40 is appended.
	 */
	public void insertTime(Point2D point, List<Point2D> bandFlow) {
		int insertIdx = -1;
		filterTime1.set((int)point.getX());
		for(int i = 0; i< bandFlow.size(); i++) {
			filterTime2.set((int)bandFlow.get(i).getX());
			// The same-day test runs before the ordering test at each index, so a point matching a
			// day replaces that entry in place.
			if(filterTime2.julian()==filterTime1.julian()) {
				bandFlow.remove(i);
				insertIdx = i;
				break;
			}
			if(point.getX() < bandFlow.get(i).getX()) {
				insertIdx = i;
				break;
			}
		}
		if(insertIdx < 0){
			bandFlow.add(point);
		}else {
			bandFlow.add(insertIdx, point);
		}
	}

	/**
	 * Removes every point whose time is greater than the given time; a point exactly at that time
	 * is kept.
	 */
	public void removeTimesAfter(List<Point2D> bandFlow, int time){
		for(int i = 0; i <bandFlow.size(); i++){
			if ( time < bandFlow.get(i).getX()){
				bandFlow.remove(i);
				// After a removal the next element shifts into index i, so stepping back keeps it
				// from being skipped.
				i--;
			}
		}
	}

	/**
	 * Subclasses choose which band is edited; returning null means there is no band to edit.
	 */
	abstract BandFlow  getBandFlow();

	/**
	 * These values are assigned to EDITING_MODE.
	 */
	private static final int NO_EDIT = 0;
	private static final int CREATE = 1;
	private static final int EDIT =2;
	private static final int INSERT_PTS = 3;

	/**
	 * Returns the first BandFlowEditingGlyph in the edit component's glyph list, or null when
	 * there is none or no edit component.
	 */
	private BandFlowEditingGlyph findGlyph()  {
		if(_editComponent == null) {
			return null;
		}
		java.util.List glyphVec = _editComponent.getGlyphVector();
		int nglyphs = glyphVec.size();

		for( int i = 0; i < nglyphs; i++ ) {
			G2dGlyph g = (G2dGlyph) glyphVec.get( i );
			if( g instanceof BandFlowEditingGlyph) {
				return (BandFlowEditingGlyph)g;
			}
		}
		return null;
	}
	/**
	 * These empty overrides replace the superclass handling of press, release and enter events
	 * with nothing.
	 */
	@Override
	public void mousePressed(MouseEvent e) {

	}
	@Override
	public void mouseReleased(MouseEvent e) {

	}
	@Override
	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * Runs the superclass handling first; the extra logic applies only while points are being
	 * inserted.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
		if(!INSERTING_PTS){
			return;
		}
		double timeValue = ((Viewport)this._g2dComponent).getScale().x2e(e.getX());
		double flowValue = ((Viewport)this._g2dComponent).getScale().y2n(e.getY());

		// Past the marker, the disabled cursor shows and the glyph draws the pointer position. The
		// flag set here makes the next click land on the marker.
		if(timeValue > mEndOfBandMarker) {
			mClipXPointsToEndOfMarker = true;
			setCursor(disabledCursorImg);
			if(mBandFlowEditGlyph!=null) {
				mBandFlowEditGlyph.setMousePoint(new Point2D.Double(timeValue, flowValue));
				((Viewport)this._g2dComponent).setDirty();
				((Viewport)this._g2dComponent).repaint();
			}
		}
		else {
			mClipXPointsToEndOfMarker = false;
			setCursor(activeCursorImg);
			if(mBandFlowEditGlyph!=null) {
				mBandFlowEditGlyph.setMousePoint(null);
				((Viewport)this._g2dComponent).setDirty();
				((Viewport)this._g2dComponent).repaint();
			}
		}
	}

	/**
	 * A modal-capable Save/Discard choice dialog with two grouped radio buttons; its command
	 * listener calls commit or abort on the enclosing adapter.
	 */
	private class ConfirmBandDialog extends JDialog {

		public ConfirmBandDialog(JFrame parent, boolean modal) {
			super(parent, modal);
			setTitle(PulsinatorTitleGenerator.generateWindowTitle("Confirm"));
			setPreferredSize(new Dimension(300,150));
			// Places the dialog so that its current size is centered on the screen: half the
			// screen size minus half the dialog size.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension size = this.getSize();
			screenSize.height = screenSize.height / 2;
			screenSize.width = screenSize.width / 2;
			size.height = size.height / 2;
			size.width = size.width / 2;

			int y = screenSize.height - size.height;
			int x = screenSize.width - size.width;
			setLocation(x, y);
			JPanel mainPanel = new JPanel(new BorderLayout());
			JPanel checkBoxPanel = new JPanel(new GridLayout(2, 1));
			JButtonGroup buttonGroup = new JButtonGroup();
			checkBoxPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Select "));
			final JRadioButton saveButton = new JRadioButton("Save changes");
			final JRadioButton discardButton = new JRadioButton("Discard changes");
			buttonGroup.add(saveButton);
			buttonGroup.add(discardButton);
			saveButton.setMargin(RmaInsets.INSETS0000);
			discardButton.setMargin(RmaInsets.INSETS0000);

			ButtonCmdPanel cmdPanel = new ButtonCmdPanel(12);
			cmdPanel.addCmdPanelListener( new ButtonCmdPanelListener() {
				@Override
				public void buttonCmdActionPerformed(ActionEvent e) {
					// Only command id 8 acts: it commits when Save is selected and aborts when
					// Discard is selected. Any command hides the dialog afterward.
					switch ( e.getID() ) {
					case 8:
						if(saveButton.isSelected()) {
							commit();
						}
						else if(discardButton.isSelected()) {
							G2dBandAdapter.this.abort();
						}
					}
					setVisible(false);
				}
			});

			checkBoxPanel.add(saveButton);
			checkBoxPanel.add(discardButton);
			mainPanel.add(checkBoxPanel, BorderLayout.NORTH);
			mainPanel.add(cmdPanel, BorderLayout.SOUTH);
			getContentPane().add(mainPanel);
		}
	}

}

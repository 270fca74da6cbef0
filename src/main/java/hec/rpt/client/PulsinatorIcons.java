/*
 * Loads the application's toolbar, console and frame images into public static fields once, when
 * the class is first used.
 */
package hec.rpt.client;

import java.awt.Image;

import javax.swing.Icon;

import rma.swing.CompositeIconFactory;
import rma.swing.RmaImage;

/**
 * This class is the constants holder for app icons 
 */
public class PulsinatorIcons{
  static{
    // The fields below have no initializers, so the values set in this block are kept; three icons
    // are taken by index from one tiled 16x16 image.
    CompositeIconFactory iconFac = RmaImage.getCompositeIconFactory("Images/actions16.gif", 16,16);
    NEW_ICON = iconFac.getIcon(6);
    OPEN_ICON = iconFac.getIcon(7);
    SAVE_ICON = iconFac.getIcon(8);
    EMPTY_ICON = RmaImage.getImageIcon("Images/empty18.gif");
    CONSOLE_ICON = RmaImage.getImageIcon("images/icons/rpt/console.gif");
    FRAME_ICON = RmaImage.loadURLImage(null,"images/icons/rpt/rpt_frame.gif");
  }
  public static Icon NEW_ICON;
  public static Icon OPEN_ICON;
  public static Icon SAVE_ICON;
  public static Icon EMPTY_ICON;
  public static Icon CONSOLE_ICON;
  public static Image FRAME_ICON;  
}

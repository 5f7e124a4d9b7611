package com.garnoto.hierarchy.app;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import prefuse.Display;
import prefuse.controls.AbstractZoomControl;
import prefuse.visual.VisualItem;

/**
 * Zooms in with + (or =) and out with -, about the display's centre, within
 * the minimum and maximum scale.
 */
public class KeyboardZoomControl extends AbstractZoomControl {

  /** Scale factor applied by one key press. */
  protected static final double ZOOM_STEP = 1.25;

  @Override
  public void keyPressed( final KeyEvent e ) {
    final double factor;

    switch( e.getKeyCode() ) {
      case KeyEvent.VK_PLUS:
      case KeyEvent.VK_EQUALS:
      case KeyEvent.VK_ADD:
        factor = ZOOM_STEP;
        break;
      case KeyEvent.VK_MINUS:
      case KeyEvent.VK_SUBTRACT:
        factor = 1 / ZOOM_STEP;
        break;
      default:
        return;
    }

    final Display display = (Display)e.getComponent();
    final Point2D centre =
      new Point2D.Double( display.getWidth() / 2.0, display.getHeight() / 2.0 );

    // Repaints the display.
    zoom( display, centre, factor, false );
  }

  @Override
  public void itemKeyPressed( final VisualItem item, final KeyEvent e ) {
    keyPressed( e );
  }

}

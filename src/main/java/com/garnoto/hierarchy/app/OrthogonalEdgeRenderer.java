package com.garnoto.hierarchy.app;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import prefuse.Constants;
import prefuse.Display;
import prefuse.render.EdgeRenderer;
import prefuse.util.display.PaintListener;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualItem;

/**
 * Draws each parent-to-child edge as axis-parallel segments: from the
 * parent's aligned point along the depth axis to halfway, across, then on
 * to the child's aligned point, where the arrow head sits.
 */
public class OrthogonalEdgeRenderer
  extends EdgeRenderer
  implements PaintListener {

  private final GeneralPath path = new GeneralPath();

  /**
   * The defaults match the view's starting orientation, top to bottom.
   */
  public OrthogonalEdgeRenderer() {
    setHorizontalAlignment1( Constants.CENTER );
    setHorizontalAlignment2( Constants.CENTER );
    setVerticalAlignment1( Constants.BOTTOM );
    setVerticalAlignment2( Constants.TOP );
  }

  @Override
  protected Shape getRawShape( final VisualItem item ) {
    final EdgeItem edge = (EdgeItem)item;
    final Point2D start = m_tmpPoints[0];
    final Point2D end = m_tmpPoints[1];

    getAlignedPoint( start, edge.getSourceItem().getBounds(), m_xAlign1, m_yAlign1 );
    getAlignedPoint( end, edge.getTargetItem().getBounds(), m_xAlign2, m_yAlign2 );
    m_curWidth = (float)(m_width * getLineWidth( item ));

    // TOP or BOTTOM alignments mean the tree grows vertically.
    final boolean vertical = m_yAlign1 != Constants.CENTER;
    final double midX = vertical ? start.getX() : (start.getX() + end.getX()) / 2;
    final double midY = vertical ? (start.getY() + end.getY()) / 2 : start.getY();
    final Point2D bend = new Point2D.Double(
      vertical ? end.getX() : midX,
      vertical ? midY : end.getY() );

    m_curArrow = null;

    if( edge.isDirected() && m_edgeArrow != Constants.EDGE_ARROW_NONE ) {
      m_curArrow = getArrowTrans( bend, end, m_curWidth )
        .createTransformedShape( m_arrowHead );

      // The line stops at the base of the arrow head, on the depth axis.
      final Point2D base =
        m_arrowTrans.transform( new Point2D.Double( 0, -m_arrowHeight ), null );
      end.setLocation(
        vertical ? end.getX() : base.getX(),
        vertical ? base.getY() : end.getY() );
    }

    path.reset();
    path.moveTo( (float)start.getX(), (float)start.getY() );
    path.lineTo( (float)midX, (float)midY );
    path.lineTo( (float)bend.getX(), (float)bend.getY() );
    path.lineTo( (float)end.getX(), (float)end.getY() );

    return path;
  }

  @Override
  public void prePaint( final Display d, final Graphics2D g ) {
  }

  @Override
  public void postPaint( final Display d, final Graphics2D g ) {
  }

}

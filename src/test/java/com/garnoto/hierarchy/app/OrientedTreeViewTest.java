/*
 * Builds a two-node tree in a sized OrientedTreeView and turns it with OrientAction. It checks
 * that the layouts and the node and edge renderers follow the orientation. It also checks that the
 * edge is drawn as three axis-parallel segments, ending one arrow height short of the child. The
 * arrow height is fixed so the expected end point can be computed from the child's bounds.
 */
package com.garnoto.hierarchy.app;

import static org.junit.Assert.assertEquals;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import org.junit.Before;
import org.junit.Test;

import prefuse.Constants;
import prefuse.Visualization;
import prefuse.action.layout.CollapsedSubtreeLayout;
import prefuse.action.layout.graph.NodeLinkTreeLayout;
import prefuse.render.EdgeRenderer;
import prefuse.visual.EdgeItem;

public class OrientedTreeViewTest {

  private static final int ARROW_HEIGHT = 20;

  private OrientedTreeView view;

  @Before
  public void showTree() throws Exception {
    view = new OrientedTreeView();
    view.setSize( 400, 300 );
    // Width 8, height 20; only the height decides how far the line stops from the child.
    view.setArrowHeadSize( 8, ARROW_HEIGHT );
    view.addEdge(
      TreeViewTest.lookup( OrientedTreeView.class ),
      view.addNode( TreeViewTest.lookup( TreeView.class ) ) );
    view.display();
  }

  private void turn( final int orientation ) throws Exception {
    // Runs the action directly with a null event.
    view.new OrientAction( orientation ).actionPerformed( null );
  }

  @Test
  public void orientActionTurnsLayoutsAndRenderers() throws Exception {
    final Visualization vis = view.getVisualization();
    final EdgeRenderer edges = view.getEdgeRenderer();

    turn( Constants.ORIENT_LEFT_RIGHT );
    assertEquals( Constants.ORIENT_LEFT_RIGHT, view.getOrientation() );
    assertEquals( Constants.ORIENT_LEFT_RIGHT,
      ((NodeLinkTreeLayout)vis.getAction( TreeView.LAYOUT )).getOrientation() );
    assertEquals( Constants.ORIENT_LEFT_RIGHT,
      ((CollapsedSubtreeLayout)vis.getAction( TreeView.SUBLAYOUT )).getOrientation() );
    assertEquals( Constants.LEFT, view.getNodeRenderer().getHorizontalAlignment() );
    // Left to right: edges leave the parent's right side and enter the child at its vertical
    // centre.
    assertEquals( Constants.RIGHT, edges.getHorizontalAlignment1() );
    assertEquals( Constants.CENTER, edges.getVerticalAlignment2() );

    turn( Constants.ORIENT_BOTTOM_TOP );
    assertEquals( Constants.ORIENT_BOTTOM_TOP,
      ((NodeLinkTreeLayout)vis.getAction( TreeView.LAYOUT )).getOrientation() );
    assertEquals( Constants.CENTER, view.getNodeRenderer().getHorizontalAlignment() );
    // Bottom to top flips the vertical alignments: out of the parent's top and into the child's
    // bottom.
    assertEquals( Constants.TOP, edges.getVerticalAlignment1() );
    assertEquals( Constants.BOTTOM, edges.getVerticalAlignment2() );
  }

  @Test
  public void edgesAreAxisParallelWithTheArrowHeadAtTheChild() throws Exception {
    // Top to bottom is the starting orientation: the line ends one arrow head
    // above the child's top centre.
    settle();
    Point2D end = lastPointOfOrthogonalEdge();
    assertEquals( child().getCenterX(), end.getX(), 1e-6 );
    // If the child's top is at y = 100, the line ends at y = 80, and the arrow head fills the last
    // 20 units.
    assertEquals( child().getMinY() - ARROW_HEIGHT, end.getY(), 1e-6 );

    turn( Constants.ORIENT_RIGHT_LEFT );
    settle();
    end = lastPointOfOrthogonalEdge();
    // Right to left puts the child on the left, so the line stops 20 units right of its right
    // edge.
    assertEquals( child().getMaxX() + ARROW_HEIGHT, end.getX(), 1e-6 );
    assertEquals( child().getCenterY(), end.getY(), 1e-6 );
  }

  private EdgeItem edge() {
    return (EdgeItem)view.getVisualization().getVisualItem(
      TreeView.EDGES, view.getGraph().getEdge( 0 ) );
  }

  private Rectangle2D child() {
    return edge().getTargetItem().getBounds();
  }

  /**
   * Asserts that the edge's shape is three axis-parallel segments.
   */
  private Point2D lastPointOfOrthogonalEdge() {
    final Shape shape = view.getEdgeRenderer().getShape( edge() );
    final double[] point = new double[6];
    final Point2D last = new Point2D.Double();
    int segments = 0;

    // A line segment is axis-parallel when its x or its y equals the previous point's; the opening
    // move only sets the first point and is not counted.
    for( PathIterator i = shape.getPathIterator( null ); !i.isDone(); i.next() ) {
      if( i.currentSegment( point ) == PathIterator.SEG_LINETO ) {
        assertEquals( 0, Math.min(
          Math.abs( point[0] - last.getX() ),
          Math.abs( point[1] - last.getY() ) ), 1e-9 );
        ++segments;
      }

      last.setLocation( point[0], point[1] );
    }

    assertEquals( 3, segments );

    return last;
  }

  /** Waits for the layout and its animation to end. */
  private static void settle() throws InterruptedException {
    // Three animation periods give the layout and its transition time to end before shapes are
    // read.
    Thread.sleep( 3 * TreeView.ANIMATION_SPEED );
  }

}

/*
 * Lets the user turn the class hierarchy tree to one of four orientations with ctrl+1 to ctrl+4.
 * initInterface, called from the inherited display, binds each key to an OrientAction, and display
 * then registers an ORIENT action list beside the inherited ones. A key press sets the node and
 * edge renderer alignments, gives the new orientation to both layouts and the stored field,
 * recomputes the layout and animates nodes to their new places. The keys only work after display
 * has run, because setOrientation reads the LAYOUT and SUBLAYOUT actions that display registers.
 */
package com.garnoto.hierarchy.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import prefuse.Constants;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.animate.LocationAnimator;
import prefuse.action.layout.CollapsedSubtreeLayout;
import prefuse.action.layout.graph.NodeLinkTreeLayout;
import prefuse.activity.SlowInSlowOutPacer;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;

/**
 * Adds keyboard controls to the tree view.
 */
public class OrientedTreeView extends TreeView {

  private static final long serialVersionUID = 1988941592126611209L;

  private static final String ORIENT = "orient";

  public void initInterface() {
    super.initInterface();

    // WHEN_FOCUSED means these bindings fire only while this display holds the keyboard focus.
    registerKeyboardAction(
      new OrientAction( Constants.ORIENT_LEFT_RIGHT ),
      "left-to-right",
      KeyStroke.getKeyStroke( "ctrl 1" ),
      WHEN_FOCUSED );

    registerKeyboardAction(
      new OrientAction( Constants.ORIENT_TOP_BOTTOM ),
      "top-to-bottom",
      KeyStroke.getKeyStroke( "ctrl 2" ),
      WHEN_FOCUSED );

    registerKeyboardAction(
      new OrientAction( Constants.ORIENT_RIGHT_LEFT ),
      "right-to-left",
      KeyStroke.getKeyStroke( "ctrl 3" ),
      WHEN_FOCUSED );

    registerKeyboardAction(
      new OrientAction( Constants.ORIENT_BOTTOM_TOP ),
      "bottom-to-top",
      KeyStroke.getKeyStroke( "ctrl 4" ),
      WHEN_FOCUSED );
  }

  @Override
  public void display() {
    super.display();
    // Registered after super.display so that the graph and inherited actions are already in place.
    // ORIENT is not chained to FILTER, so it runs only when an OrientAction starts it.
    getVisualization().putAction( ORIENT, createOrientFilters() );
  }

  private ActionList createOrientFilters() {
    // Moves nodes from old to new positions over the same span as ANIMATE; unlike ANIMATE, it
    // changes no visibility or colour.
    final ActionList orient = new ActionList( ANIMATION_SPEED );

    orient.setPacingFunction( new SlowInSlowOutPacer() );
    orient.add( new LocationAnimator( NODES ) );
    orient.add( new RepaintAction() );

    return orient;
  }

  /**
   * The casts assume that LAYOUT and SUBLAYOUT hold the NodeLinkTreeLayout and
   * CollapsedSubtreeLayout that TreeView registers. An orientation outside the four cases leaves
   * the renderers unchanged but is still passed to both layouts and stored.
   */
  protected void setOrientation( final int orientation ) {
    final Visualization vis = getVisualization();
    final LabelRenderer nodeRenderer = getNodeRenderer();
    final EdgeRenderer edgeRenderer = getEdgeRenderer();

    final NodeLinkTreeLayout treeLayout =
      (NodeLinkTreeLayout)vis.getAction( LAYOUT );

    final CollapsedSubtreeLayout subtreeLayout =
      (CollapsedSubtreeLayout)vis.getAction( SUBLAYOUT );

    switch( orientation ) {
      case Constants.ORIENT_LEFT_RIGHT:
        nodeRenderer.setHorizontalAlignment( Constants.LEFT );

        // Edges leave the parent's right side and enter the child's left side, vertically centred,
        // matching a tree that grows to the right.
        edgeRenderer.setHorizontalAlignment1( Constants.RIGHT );
        edgeRenderer.setHorizontalAlignment2( Constants.LEFT );
        edgeRenderer.setVerticalAlignment1( Constants.CENTER );
        edgeRenderer.setVerticalAlignment2( Constants.CENTER );
        break;
      case Constants.ORIENT_RIGHT_LEFT:
        nodeRenderer.setHorizontalAlignment( Constants.RIGHT );

        edgeRenderer.setHorizontalAlignment1( Constants.LEFT );
        edgeRenderer.setHorizontalAlignment2( Constants.RIGHT );
        edgeRenderer.setVerticalAlignment1( Constants.CENTER );
        edgeRenderer.setVerticalAlignment2( Constants.CENTER );
        break;
      case Constants.ORIENT_TOP_BOTTOM:
        nodeRenderer.setHorizontalAlignment( Constants.CENTER );

        edgeRenderer.setHorizontalAlignment1( Constants.CENTER );
        edgeRenderer.setHorizontalAlignment2( Constants.CENTER );
        // Edges run from the parent's bottom edge to the child's top edge.
        edgeRenderer.setVerticalAlignment1( Constants.BOTTOM );
        edgeRenderer.setVerticalAlignment2( Constants.TOP );
        break;
      case Constants.ORIENT_BOTTOM_TOP:
        nodeRenderer.setHorizontalAlignment( Constants.CENTER );

        edgeRenderer.setHorizontalAlignment1( Constants.CENTER );
        edgeRenderer.setHorizontalAlignment2( Constants.CENTER );
        edgeRenderer.setVerticalAlignment1( Constants.TOP );
        edgeRenderer.setVerticalAlignment2( Constants.BOTTOM );
        break;
    }

    treeLayout.setOrientation( orientation );
    subtreeLayout.setOrientation( orientation );

    super.setOrientation( orientation );
  }

  public class OrientAction extends AbstractAction {

    private static final long serialVersionUID = 2533300620911123415L;

    private int orient;

    public OrientAction( final int orientation ) {
      this.orient = orientation;
    }

    @Override
    public void actionPerformed( final ActionEvent e ) {
      OrientedTreeView.this.setOrientation( orient );
      // Cancelling first stops an animation still running from an earlier key press. The layout
      // then sets new end positions, and ORIENT moves the nodes toward them over ANIMATION_SPEED
      // milliseconds.
      OrientedTreeView.this.getVisualization().cancel( ORIENT );
      OrientedTreeView.this.getVisualization().run( LAYOUT );
      OrientedTreeView.this.getVisualization().run( ORIENT );
    }
  }

}

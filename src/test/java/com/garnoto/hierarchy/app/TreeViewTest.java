/*
 * Exercises TreeView in its parts: node columns filled from class data, edge direction,
 * interactivity after display, font rules, key zooming and animation listeners. Classes come from
 * BCEL's repository for the test's own class path, so the expected flags follow from the real
 * classes.
 */
package com.garnoto.hierarchy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnoto.hierarchy.app.actions.AnimationListener;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.bcel.Repository;
import org.apache.bcel.classfile.JavaClass;
import org.junit.Test;

import prefuse.data.Edge;
import prefuse.data.Node;

public class TreeViewTest {

  /**
   * Package-visible so OrientedTreeViewTest can reuse it.
   */
  static JavaClass lookup( final Class<?> c ) throws Exception {
    return Repository.lookupClass( c );
  }

  @Test
  public void nodesTakeTheirColumnsFromTheClassAndEdgesRunParentToChild()
    throws Exception {
    final TreeView view = new TreeView( false );
    final Node parent = view.addNode( lookup( AnimationListener.class ) );
    final Node child = view.addEdge( lookup( TreeView.class ), parent );

    assertEquals( AnimationListener.class.getName(), parent.getString( "label" ) );
    // AnimationListener is a public interface, and interfaces carry the abstract flag; TreeView is
    // a concrete class that is not final.
    assertTrue( parent.getBoolean( "abstract" ) );
    assertTrue( parent.getBoolean( "public" ) );
    assertFalse( child.getBoolean( "abstract" ) );
    assertFalse( child.getBoolean( "final" ) );

    final Edge edge = view.getGraph().getEdge( 0 );
    // The edge runs from parent to child, though addEdge takes the child first and the parent
    // second.
    assertSame( parent, edge.getSourceNode() );
    assertSame( child, edge.getTargetNode() );
  }

  @Test
  public void nodesTakeTheMouseOnceDisplayed() throws Exception {
    final TreeView view = new TreeView( false );
    final Node node = view.addNode( lookup( TreeView.class ) );
    view.display();

    assertTrue( view.getVisualization().getVisualItem( TreeView.NODES, node ).isInteractive() );
  }

  @Test
  public void fontRulesKeepThePreviousValueForUnknownFamiliesAndSizes() {
    final TreeView view = new TreeView( false );

    view.setFontName( "DIALOG" );
    // Neither an unknown family nor null replaces the last accepted name.
    view.setFontName( "No Such Family" );
    view.setFontName( null );
    assertEquals( "DIALOG", view.getFontName() );

    view.setFontSize( 20 );
    // A size of zero is refused, leaving 20.
    view.setFontSize( 0 );
    assertEquals( 20, view.getFontSize() );
  }

  @Test
  public void plusAndMinusKeysZoomTheView() {
    final TreeView view = new TreeView( false );
    view.setSize( 400, 300 );
    // initInterface registers the key listeners that press calls, without showing the view.
    view.initInterface();

    press( view, KeyEvent.VK_PLUS );
    final double zoomedIn = view.getScale();
    press( view, KeyEvent.VK_MINUS );
    press( view, KeyEvent.VK_SUBTRACT );

    // If each press scales by 1.25, the scale goes to 1.25 and then, after two steps out, to 0.8;
    // this shows that both minus keys zoom out.
    assertTrue( zoomedIn > 1 );
    assertTrue( view.getScale() < 1 );
  }

  private static void press( final TreeView view, final int keyCode ) {
    final KeyEvent e = new KeyEvent(
      view, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED );

    // Calls the listeners directly instead of dispatching the event, so no focus or visible window
    // is needed.
    for( final KeyListener listener : view.getKeyListeners() ) {
      listener.keyPressed( e );
    }
  }

  @Test
  public void listenersAreToldOnceTheZoomHasSettledUnlessRemoved()
    throws Exception {
    final TreeView view = new TreeView( false );
    view.setSize( 400, 300 );
    view.addEdge( lookup( TreeView.class ), view.addNode( lookup( Object.class ) ) );
    view.display();

    final CountDownLatch told = new CountDownLatch( 1 );
    final AtomicInteger removedCalls = new AtomicInteger();
    final AnimationListener removed = d -> removedCalls.incrementAndGet();

    view.addAnimationListener( d -> told.countDown() );
    view.addAnimationListener( removed );
    // The removed listener's counter must stay at zero after the zoom.
    view.removeAnimationListener( removed );
    view.zoomToFit();

    // Waits up to ten seconds for the zoom to settle; once notified, no transform may still be in
    // progress.
    assertTrue( told.await( 10, TimeUnit.SECONDS ) );
    assertFalse( view.isTranformInProgress() );
    assertEquals( 0, removedCalls.get() );
  }

}

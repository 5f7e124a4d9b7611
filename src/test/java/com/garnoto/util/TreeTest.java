/*
 * Checks that adding the same child twice keeps a single copy and that add sets the child's
 * parent.
 */
package com.garnoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TreeTest {

  @Test
  public void addPointsTheParentBackAndHoldsAChildOnce() {
    final TreeFactory<String> factory = new DefaultTreeFactoryImpl<String>();
    final Tree root = factory.create( "root" );
    final Tree child = factory.create( "child" );

    root.add( child );
    // The second add of the same child is ignored rather than listed twice.
    root.add( child );

    assertEquals( 1, root.getChildren().size() );
    assertTrue( root.getChildren().contains( child ) );
    assertSame( root, ((DefaultTreeImpl)child).getParent() );
  }

}

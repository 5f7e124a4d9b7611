/*
 * Runs HierarchyLoader against the build's own class directory and prefuse's jar. It checks the
 * root payload, the direct subclasses and the failure for an unknown class. Child names go into a
 * sorted set, so the order of children does not affect the checks.
 */
package com.garnoto.hierarchy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garnoto.hierarchy.exceptions.HierarchyNotFoundException;
import com.garnoto.util.DefaultTreeImpl;
import com.garnoto.util.Tree;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.apache.bcel.classfile.JavaClass;
import org.junit.Test;

import prefuse.Display;

public class HierarchyLoaderTest {

  private static String name( final Tree tree ) {
    return ((JavaClass)((DefaultTreeImpl)tree).getPayload()).getClassName();
  }

  private static Set<String> children( final Tree tree ) {
    final Set<String> names = new TreeSet<String>();

    for( final Tree child : tree.getChildren() ) {
      names.add( name( child ) );
    }

    return names;
  }

  @Test
  public void loadsASubclassFromADirectory() throws Exception {
    // Reads the compiled main classes under target/classes, where OrientedTreeView is expected to
    // be the only subclass of TreeView.
    final Tree root = new HierarchyLoader( "target/classes" )
      .load( "com.garnoto.hierarchy.app.TreeView" );

    assertEquals( "com.garnoto.hierarchy.app.TreeView", name( root ) );
    assertEquals( Set.of( "com.garnoto.hierarchy.app.OrientedTreeView" ), children( root ) );
  }

  @Test
  public void aRootOutsideTheEntriesHoldsTheirSubclasses() throws Exception {
    // prefuse's jar, missing entries around it skipped.
    final String jar = new File(
      Display.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
    // The entries around the jar exercise each skip: a missing directory, a missing .class file
    // and a missing jar are neither directories nor files. JComponent itself is not in the jar, so
    // load takes it from the system class path, while its children still come from the jar.
    final Tree root = new HierarchyLoader(
      "missing" + File.pathSeparator + "Missing.class" + File.pathSeparator
      + jar + File.pathSeparator + "missing.jar" )
      .load( "javax.swing.JComponent" );

    assertEquals( "javax.swing.JComponent", name( root ) );
    assertEquals( true, children( root ).contains( "prefuse.Display" ) );
  }

  @Test
  public void anUnknownClassIsHierarchyNotFoundWithItsName() throws Exception {
    try {
      new HierarchyLoader( "target/classes" ).load( "no.such.Type" );
      fail();
    }
    catch( final HierarchyNotFoundException ex ) {
      // The message is exactly the requested name, which Main prints on failure.
      assertEquals( "no.such.Type", ex.getMessage() );
    }
  }

}

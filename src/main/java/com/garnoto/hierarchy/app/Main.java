/*
 * Starts the viewer. It checks for two arguments and gives the thread a URL class loader. It then
 * adds the class path entries to that loader, loads the named class's hierarchy from the same
 * entries and shows it in a window. A missing class or an unreadable entry prints its message and
 * ends the process with status 1.
 */
package com.garnoto.hierarchy.app;

import com.garnoto.hierarchy.ClassPathUpdater;
import com.garnoto.hierarchy.HierarchyLoader;
import com.garnoto.hierarchy.exceptions.ClasspathException;
import com.garnoto.hierarchy.exceptions.HierarchyNotFoundException;
import com.garnoto.util.DefaultTreeImpl;
import com.garnoto.util.Tree;

import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JFrame;

import org.apache.bcel.classfile.JavaClass;

import prefuse.data.Node;

/**
 * Shows the hierarchy of a class, found on the given class path, in a window.
 */
public class Main {

  private static final String USAGE =
    "Usage: java -jar hierarchy.jar <class path> <qualified class name>";

  public static void main( final String[] args ) {
    // With fewer than two arguments the usage is printed and the process exits, so the code below
    // can rely on args[0] and args[1]; any extra arguments are ignored.
    if( args.length < 2 ) {
      exit( USAGE );
    }

    // ClassPathUpdater adds to the context class loader, which must be a
    // URLClassLoader.
    Thread.currentThread().setContextClassLoader(
      new URLClassLoader( new URL[0], Main.class.getClassLoader() ) );

    try {
      ClassPathUpdater.addPaths( args[0] );
      show( new HierarchyLoader( args[0] ).load( args[1] ), args[1] );
    }
    catch( final HierarchyNotFoundException | ClasspathException ex ) {
      exit( ex.getMessage() );
    }
  }

  private static void show( final Tree root, final String title ) {
    final OrientedTreeView view = new OrientedTreeView();

    // The root becomes a plain node, and every other class enters through addEdge, whose returned
    // node is the parent for the next level.
    addChildren( view, root, view.addNode( payload( root ) ) );

    view.registerDefaultCommands();
    view.registerQuitListener( e -> System.exit( 0 ) );

    final JFrame frame = new JFrame( title );
    frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    frame.add( view );
    frame.setSize( 1024, 768 );

    frame.setVisible( true );
    view.display();
    view.requestFocusInWindow();
  }

  private static void addChildren(
    final TreeView view, final Tree tree, final Node parent ) {
    // Depth first: each child's whole subtree is added before its next sibling.
    for( final Tree child : tree.getChildren() ) {
      addChildren( view, child, view.addEdge( payload( child ), parent ) );
    }
  }

  private static JavaClass payload( final Tree tree ) {
    // The cast holds for trees built by the default factory, which HierarchyLoader uses.
    return (JavaClass)((DefaultTreeImpl)tree).getPayload();
  }

  private static void exit( final String message ) {
    System.err.println( message );
    System.exit( 1 );
  }

}

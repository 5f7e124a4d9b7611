/*
 * Adds directories and jar files to the running program's class path by appending each to the
 * "java.class.path" property and passing its URL, through reflection, to the context class
 * loader's addURL method. The static block must resolve that method before any add call. addPaths
 * splits a separator-joined list and hands each entry to add(String), which goes through add(File)
 * to the private add(URL). Every failure surfaces as a ClasspathException, and addPaths swallows
 * it only when a missing file caused it.
 */
package com.garnoto.hierarchy;

import com.garnoto.hierarchy.exceptions.ClasspathException;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * This class provides the ability to incrementally add jar files to the
 * system classpath at runtime.
 */
public class ClassPathUpdater {

  /**
   * Parameter list matching the addURL(URL) signature looked up in the static block.
   */
  private static final Class[] PARAMETERS = new Class[] { URL.class };

  private static final Class<?> CLASS_LOADER = URLClassLoader.class;

  private static final String ADD_URL = "addURL";

  private static final String PATH_SEPARATOR = File.pathSeparator;

  private static final String PROPERTY_CLASSPATH = "java.class.path";

  private static Method addURL;

  static {
    try {
      // If the lookup fails, addURL stays null, so a later invoke throws and add(URL) reports that
      // as a ClasspathException.
      addURL = CLASS_LOADER.getDeclaredMethod( ADD_URL, PARAMETERS );
      addURL.setAccessible( true );
    }
    catch( final NoSuchMethodException ex ) {
      System.err.println( ex );
      // Should never reach this code.
    }
  }

  private ClassPathUpdater() {}

  public static void addPaths( final String paths )
    throws ClasspathException {
    // For example, "a.jar:lib" on a colon-separated platform yields two elements, and each is
    // added in turn.
    final String[] elements = paths.split( PATH_SEPARATOR );

    for( final String element : elements ) {
      try {
        add( element );
      }
      catch( final ClasspathException ex ) {
        // Ignore file not found and continue to the next element.
        if( !(ex.getCause() instanceof FileNotFoundException) ) {
          throw ex;
        }
      }
    }
  }

  public static void add( final String s )
    throws ClasspathException {
    add( new File( s ) );
  }

  public static void add( File f )
    throws ClasspathException {

    if( f == null ) {
      classpathException( new IllegalArgumentException( "Path is null." ) );
    }
    else if( !f.exists() ) {
      classpathException( new FileNotFoundException( f.getAbsolutePath() ) );
    }

    String pathName = f.getAbsolutePath();

    // A class file stands for its directory: /x/y/Foo.class becomes /x/y before the duplicate
    // check.
    if( pathName.endsWith( ".class" ) ) {
      f = f.getParentFile();
      pathName = f.getAbsolutePath();
    }

    // Only an entry equal to the path counts as present, and then neither the property nor the
    // loader changes.
    if( !Arrays.asList( getClassPathElements() ).contains( pathName ) ) {
      // The property is extended before the loader is updated, so a failure in the next step
      // leaves the path in the property.
      setSystemClassPath( getSystemClassPath() + PATH_SEPARATOR + pathName );

      try {
        add( f.toURI().toURL() );
      }
      catch( final Exception ex ) {
        classpathException( ex );
      }
    }
  }

  private static void add( final URL u )
    throws ClasspathException {
    try {
      // The invoke fails unless the context loader is a URLClassLoader, and that failure is
      // wrapped the same way.
      getAddURL().invoke( getCurrentClassLoader(), u );
    }
    catch( final Exception ex ) {
      classpathException( ex );
    }
  }

  public static String[] getClassPathElements() {
    return getSystemClassPath().split( PATH_SEPARATOR );
  }

  private static Method getAddURL() {
    return addURL;
  }

  private static ClassLoader getCurrentClassLoader() {
    return Thread.currentThread().getContextClassLoader();
  }

  private static void classpathException( final Exception cause )
    throws ClasspathException {
    throw new ClasspathException( cause );
  }

  public static String getSystemClassPath() {
    return System.getProperty( PROPERTY_CLASSPATH, "" );
  }

  public static void setSystemClassPath( final String path ) {
    System.setProperty( PROPERTY_CLASSPATH, path );
  }

}

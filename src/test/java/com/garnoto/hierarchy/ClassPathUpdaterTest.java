/*
 * Checks that ClassPathUpdater puts each added entry into both the system class path property and
 * the context URLClassLoader. It also checks that addPaths skips a missing entry while add refuses
 * one, and that a class file adds its directory. Each test gets a fresh URLClassLoader as context
 * loader. The original loader and class path property are put back afterwards, so no test sees
 * another's entries.
 */
package com.garnoto.hierarchy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnoto.hierarchy.exceptions.ClasspathException;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassPathUpdaterTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Captured when each test instance is built, before the test changes it, and restored by
   * restore().
   */
  private final String classPath = ClassPathUpdater.getSystemClassPath();

  private final ClassLoader contextLoader =
    Thread.currentThread().getContextClassLoader();

  private URLClassLoader loader;

  @Before
  public void useURLClassLoader() {
    // As the program does before it adds the class path.
    loader = new URLClassLoader( new URL[0], contextLoader );
    Thread.currentThread().setContextClassLoader( loader );
  }

  @After
  public void restore() {
    Thread.currentThread().setContextClassLoader( contextLoader );
    ClassPathUpdater.setSystemClassPath( classPath );
  }

  /**
   * Fails unless the property and the loader agree, so each check on the result covers both places
   * at once.
   */
  private boolean added( final File dir ) throws Exception {
    final boolean inProperty = Arrays.asList(
      ClassPathUpdater.getClassPathElements() ).contains( dir.getAbsolutePath() );
    final boolean inLoader = Arrays.asList(
      loader.getURLs() ).contains( dir.toURI().toURL() );

    assertEquals( inProperty, inLoader );

    return inProperty;
  }

  @Test
  public void aDirectoryLandsInThePropertyAndTheLoader() throws Exception {
    final File dir = temp.newFolder( "classes" );

    ClassPathUpdater.add( dir.getPath() );

    assertTrue( added( dir ) );
  }

  @Test
  public void aDirectoryIsAddedWhenItIsOnlyAPrefixOfAnEntry() throws Exception {
    final File dir = temp.newFolder( "lib" );
    // The class path holds only a jar inside the directory, so the directory's path is present
    // just as a text prefix; the test shows that this does not count as the entry being there.
    ClassPathUpdater.setSystemClassPath( new File( dir, "hierarchy.jar" ).getAbsolutePath() );

    ClassPathUpdater.add( dir );

    assertTrue( added( dir ) );
  }

  @Test
  public void addPathsSkipsAMissingEntryAndAddsTheRest() throws Exception {
    final File missing = new File( temp.getRoot(), "missing" );
    final File dir = temp.newFolder( "present" );

    ClassPathUpdater.addPaths( missing + File.pathSeparator + dir );

    // The missing path must be in neither place, while the present entry after it still lands in
    // both.
    assertFalse( added( missing ) );
    assertTrue( added( dir ) );
  }

  @Test
  public void aMissingFileIsAClasspathExceptionCausedByFileNotFound()
    throws Exception {
    try {
      ClassPathUpdater.add( new File( temp.getRoot(), "missing.jar" ) );
      fail();
    }
    catch( final ClasspathException ex ) {
      // Unlike addPaths, add reports a missing file, wrapping the FileNotFoundException as the
      // cause.
      assertTrue( ex.getCause() instanceof FileNotFoundException );
    }
  }

  @Test
  public void aClassFileAddsItsDirectory() throws Exception {
    final File dir = temp.newFolder( "package" );
    final File classFile = new File( dir, "A.class" );
    assertTrue( classFile.createNewFile() );

    ClassPathUpdater.add( classFile );

    assertTrue( added( dir ) );
    // Only the directory enters the property, never the class file's own name.
    assertFalse( ClassPathUpdater.getSystemClassPath().contains( classFile.getName() ) );
  }

}

package com.garnoto.hierarchy;

import com.garnoto.hierarchy.exceptions.ClasspathException;
import com.garnoto.hierarchy.exceptions.HierarchyNotFoundException;
import com.garnoto.util.DefaultTreeFactoryImpl;
import com.garnoto.util.Tree;
import com.garnoto.util.TreeFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.SyntheticRepository;

/**
 * Reads the classes of class path entries and arranges them as a tree of
 * JavaClass payloads, each class under its superclass.
 */
public class HierarchyLoader {

  private static final String CLASS_SUFFIX = ".class";

  private final Map<String, JavaClass> classes =
    new LinkedHashMap<String, JavaClass>();

  /** Classes read, by the name of their superclass. */
  private final Map<String, List<JavaClass>> subclasses =
    new HashMap<String, List<JavaClass>>();

  private final TreeFactory<JavaClass> factory =
    new DefaultTreeFactoryImpl<JavaClass>();

  /**
   * Reads every class in the given entries; missing entries are skipped.
   *
   * @param paths Directories and jar files, separated as on the class path.
   */
  public HierarchyLoader( final String paths )
    throws ClasspathException {
    try {
      for( final String element : paths.split( File.pathSeparator ) ) {
        final File f = new File( element );

        if( f.isDirectory() || f.isFile() && f.getName().endsWith( CLASS_SUFFIX ) ) {
          readDirectory( f.toPath() );
        }
        else if( f.isFile() ) {
          readJar( f );
        }
      }
    }
    catch( final IOException ex ) {
      throw new ClasspathException( ex );
    }
  }

  private void readDirectory( final Path dir )
    throws IOException {
    final List<Path> files;

    try( final Stream<Path> walk = Files.walk( dir ) ) {
      files = walk
        .filter( p -> p.toString().endsWith( CLASS_SUFFIX ) )
        .collect( Collectors.toList() );
    }

    for( final Path file : files ) {
      add( new ClassParser( file.toString() ).parse() );
    }
  }

  private void readJar( final File file )
    throws IOException {
    try( final JarFile jar = new JarFile( file ) ) {
      final Enumeration<JarEntry> entries = jar.entries();

      while( entries.hasMoreElements() ) {
        final JarEntry entry = entries.nextElement();

        if( entry.getName().endsWith( CLASS_SUFFIX ) ) {
          add( new ClassParser(
            jar.getInputStream( entry ), entry.getName() ).parse() );
        }
      }
    }
  }

  private void add( final JavaClass jc ) {
    // The first entry that holds a class wins, as on a class path.
    if( classes.putIfAbsent( jc.getClassName(), jc ) == null ) {
      subclasses.computeIfAbsent(
        jc.getSuperclassName(), k -> new ArrayList<JavaClass>() ).add( jc );
    }
  }

  /**
   * Builds the tree of the named class and its subclasses in the entries.
   * A class that the entries lack is looked up on the system class path.
   *
   * @param qualifiedName Fully qualified name of the root class.
   * @return The root node, whose payload is the named class.
   */
  public Tree load( final String qualifiedName )
    throws HierarchyNotFoundException {
    JavaClass root = classes.get( qualifiedName );

    if( root == null ) {
      try {
        root = SyntheticRepository.getInstance(
          new ClassPath( ClassPath.getClassPath() ) ).loadClass( qualifiedName );
      }
      catch( final ClassNotFoundException ex ) {
        throw new HierarchyNotFoundException( qualifiedName );
      }
    }

    return createTree( root );
  }

  private Tree createTree( final JavaClass jc ) {
    final Tree tree = factory.create( jc );

    for( final JavaClass c :
      subclasses.getOrDefault( jc.getClassName(), List.of() ) ) {
      tree.add( createTree( c ) );
    }

    return tree;
  }

}

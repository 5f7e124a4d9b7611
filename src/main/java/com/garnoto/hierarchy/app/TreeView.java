package com.garnoto.hierarchy.app;

import com.garnoto.hierarchy.app.actions.AnimationListener;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.KeyStroke;

import org.apache.bcel.classfile.JavaClass;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.action.ActionList;
import prefuse.action.GroupAction;
import prefuse.action.RepaintAction;
import prefuse.action.animate.ColorAnimator;
import prefuse.action.animate.LocationAnimator;
import prefuse.action.animate.VisibilityAnimator;
import prefuse.action.assignment.ColorAction;
import prefuse.action.assignment.FontAction;
import prefuse.action.layout.CollapsedSubtreeLayout;
import prefuse.action.layout.Layout;
import prefuse.action.layout.graph.NodeLinkTreeLayout;
import prefuse.activity.SlowInSlowOutPacer;
import prefuse.controls.DragControl;
import prefuse.controls.FocusControl;
import prefuse.controls.PanControl;
import prefuse.controls.ZoomControl;
import prefuse.controls.ZoomToFitControl;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.render.AbstractShapeRenderer;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.LabelRenderer;
import prefuse.render.RendererFactory;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.GraphicsLib;
import prefuse.util.display.DisplayLib;
import prefuse.util.display.ExportDisplayAction;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;
import prefuse.visual.sort.TreeDepthItemSorter;

/**
 * This class provides the view interface for visualizing a class
 * hierarchy as a tree. It extends from Display to include some generic
 * methods.
 */
public class TreeView
  extends Display
  implements ComponentListener {

  private static final long serialVersionUID = 1422299519800234304L;

  private static final boolean GRAPH_TYPE_DIRECTED = true;

  /** Group name of the graph. */
  protected static final String GRAPH = "graph";

  /** Prefix to nodes within the graph. */
  protected static final String NODES = GRAPH + ".nodes";

  /** Prefix to graph edges. */
  protected static final String EDGES = GRAPH + ".edges";

  /** Layout method identifier. */
  protected static final String LAYOUT = "layout";

  /** Collapsed layout identifier. */
  protected static final String SUBLAYOUT = "sublayout";

  /** Filter identifier. */
  protected static final String FILTER = "filter";

  /** Animation identifier. */
  protected static final String ANIMATE = "animate";

  /** Zoom identifier. */
  protected static final String ZOOM = "zoom";

  /** Node field identifier for the name of the class. */
  protected static final String NODE_NAME = "label";

  /** Node field identifier for the abstract node flag. */
  protected static final String NODE_ABSTRACT = "abstract";

  /** Node field identifier for the enum node flag. */
  protected static final String NODE_ENUM = "enum";

  /** Node field identifier for the final node flag. */
  protected static final String NODE_FINAL = "final";

  /** Node field identifier for the private node flag. */
  protected static final String NODE_PRIVATE = "private";

  /** Node field identifier for the protected node flag. */
  protected static final String NODE_PROTECTED = "protected";

  /** Node field identifier for the public node flag. */
  protected static final String NODE_PUBLIC = "public";

  /**
   * Duration in milliseconds of the ANIMATE list; half of it, 250 ms, is the retry delay in
   * AnimateAfterAction.
   */
  protected static final int ANIMATION_SPEED = 500;

  /** Delay before zooming to fit after the component is resized. */
  protected static final int AUTO_ZOOM_DELAY = 100;

  private static final String ACTION_QUIT = "action.quit";

  private static final String ACTION_SAVE = "action.save";

  /** Graph data model. */
  private Graph graph;

  /** Default renderer for all node shapes. */
  private LabelRenderer nodeRenderer;

  private OrthogonalEdgeRenderer edgeRenderer;

  /** Class responsible for creating the renderer. */
  private RendererFactory rendererFactory;

  /** Current orientation of the tree. */
  private int orientation = Constants.ORIENT_TOP_BOTTOM;

  /** Timer to avoid needless window resize actions. */
  private Timer zoomTimer = new Timer();

  /** Timer that allows animation to complete before performing the next step. */
  private Timer animateTimer = new Timer();

  /** Action that will run after an animation step has completed. */
  private AnimateAfterAction animateAfterAction = new AnimateAfterAction();

  /**
   * Notified from AnimateAfterAction, which may run on a java.util.Timer thread rather than the
   * Swing event thread.
   */
  private List<AnimationListener> animationListeners =
    new ArrayList<AnimationListener>();

  /** Set while a zoom is pending after a resize. */
  private boolean prepareZoom = false;

  private String fontName = "Verdana";

  private int fontSize = 16;

  private static final String ANIMATE_AFTER = ANIMATE + ".after";

  public TreeView() {
    this( true );
  }

  public TreeView( final boolean highQuality ) {
    super( new Visualization() );

    setHighQuality( highQuality );

    // The edge renderer listens to paint events of this display.
    addPaintListener( getEdgeRenderer() );
  }

  /**
   * Must be called after the data model has been loaded.
   */
  public void display() {
    initInterface();

    final Visualization viz = getVisualization();

    viz.add( GRAPH, getGraph() );
    viz.setRendererFactory( getRendererFactory() );

    // Add various groups of actions.
    viz.putAction( FILTER, createGraphFilters() );
    viz.putAction( LAYOUT, createGraphLayout() );
    viz.putAction( SUBLAYOUT, createGraphSubLayout() );
    viz.putAction( ZOOM, createZoomToFitAction() );
    viz.putAction( ANIMATE, createAnimationFilters() );
    viz.putAction( ANIMATE_AFTER, getAnimateAfterAction() );

    // Chain the animation after filtering, and the listener notification
    // after zooming.
    viz.alwaysRunAfter( FILTER, ANIMATE );
    viz.alwaysRunAfter( ZOOM, ANIMATE_AFTER );

    // A null predicate applies this to every node item, so FocusControl and DragControl act on
    // the nodes.
    viz.setInteractive( NODES, null, true );

    // Initialize the GUI.
    viz.run( FILTER );
    // FILTER also starts ANIMATE through the chain above; LAYOUT supplies the positions the nodes
    // move to.
    viz.run( LAYOUT );

    // Registered last so resizes before the graph is set up schedule no zoom.
    this.addComponentListener( this );
  }

  private Action getAnimateAfterAction() {
    return this.animateAfterAction;
  }

  /**
   * Informs internal components that the user wishes to perform a zoom action.
   *
   * @param prepareZoom True if the user wishes to initiate a zoom action.
   */
  private void setPrepareZoom( final boolean prepareZoom ) {
    this.prepareZoom = prepareZoom;
  }

  private boolean isPrepareZoom() {
    return prepareZoom;
  }

  private List<AnimationListener> getAnimationListeners() {
    return this.animationListeners;
  }

  public void addAnimationListener( final AnimationListener listener ) {
    getAnimationListeners().add( listener );
  }

  public void removeAnimationListener( final AnimationListener listener ) {
    getAnimationListeners().remove( listener );
  }

  /**
   * Notifies the animation listeners once no transformation is in progress
   * and no zoom is pending; otherwise tries again later.
   */
  private class AnimateAfterAction extends Action {

    @Override
    public void run( final double frac ) {
      // Listeners fire only when the display is idle and no resize zoom is pending; frac is not
      // used.
      if( !isTranformInProgress() && !isPrepareZoom() ) {
        for( final AnimationListener listener : getAnimationListeners() ) {
          listener.animationFinished( TreeView.this );
        }
      }
      else {
        // As long as a transformation is in progress, hold off on running
        // this timer task.
        animateTimer.cancel();
        // A cancelled java.util.Timer rejects new tasks, so a fresh one replaces it; cancelling
        // also drops any earlier retry, leaving at most one pending.
        animateTimer = new Timer();
        animateTimer.schedule( new AnimateTask(), ANIMATION_SPEED / 2 );
        // Clearing the flag lets the next retry notify once the transform ends, even if no zoom
        // ran in between.
        setPrepareZoom( false );
      }
    }

    private class AnimateTask extends TimerTask {
      @Override
      public void run() {
        // Runs on the timer's thread, so listeners may be notified off the Swing event thread.
        getAnimateAfterAction().run( 0 );
      }
    }
  }

  protected void registerDefaultCommands() {
    // Ctrl S exports the display through a new ExportDisplayAction on each registration.
    registerKeyboardAction(
      getExportDisplayAction(),
      ACTION_SAVE,
      KeyStroke.getKeyStroke( "ctrl S" ),
      WHEN_FOCUSED );
  }

  protected void registerQuitListener( final ActionListener listener ) {
    registerKeyboardAction(
      listener,
      ACTION_QUIT,
      KeyStroke.getKeyStroke( "ctrl Q" ),
      WHEN_FOCUSED );
  }

  private ExportDisplayAction getExportDisplayAction() {
    return new ExportDisplayAction( this );
  }

  protected void zoomToFit() {
    getVisualization().run( ZOOM );
  }

  // Implementation of ComponentListener events.

  @Override
  public void componentResized( final ComponentEvent e ) {
    rescheduleZoom();
  }

  private void rescheduleZoom() {
    // Marks a zoom as pending so AnimateAfterAction holds back notification until the zoom has
    // run.
    setPrepareZoom( true );
    // Each resize drops the pending zoom and restarts the 100 ms delay, so a burst of resizes
    // yields a single zoom.
    zoomTimer.cancel();
    zoomTimer = new Timer();
    zoomTimer.schedule( new ResizeTask(), AUTO_ZOOM_DELAY );
  }

  @Override
  public void componentMoved( final ComponentEvent e ) {
  }

  @Override
  public void componentShown( final ComponentEvent e ) {
  }

  @Override
  public void componentHidden( final ComponentEvent e ) {
  }

  private class ZoomToFitAction extends GroupAction {

    protected ZoomToFitAction( final String id ) {
      super( id );
    }

    @Override
    public void run(final double frac) {
      // While a transform is in progress the fit is deferred through rescheduleZoom, which marks a
      // zoom pending and retries after AUTO_ZOOM_DELAY.
      // Only zoom if the display is not being transformed.
      if( !isTranformInProgress() ) {
        final Rectangle2D bounds = getVisualization().getBounds( GRAPH );

        // The margin grows as the view zooms out: scale 0.5 gives 50 + 2 = 52, scale 1 gives 51,
        // scale 2 gives 50.
        GraphicsLib.expand( bounds, 50 + (int)(1/getScale()) );
        // The fit is animated over 1000 ms.
        DisplayLib.fitViewToBounds( TreeView.this, bounds, 1000 );
      }
      else {
        // We apparently zoomed in at the wrong time. Wait for some activity
        // to take place and try again.
        rescheduleZoom();
      }
    }
  }

  private class ResizeTask extends TimerTask {
    @Override
    public void run() {
      // Starts the ZOOM action from the timer thread.
      zoomToFit();
    }
  }

  public void initInterface() {
    // Force the item sorter to order items by their depth below the top
    // (root) node.
    setItemSorter( new TreeDepthItemSorter() );

    // Set up listeners.
    addControlListener( new DragControl() );
    addControlListener( new PanControl() );
    addControlListener( new ZoomToFitControl() );
    addControlListener( new ZoomControl() );
    addControlListener( new KeyboardZoomControl() );
    // A single click on an item sets the focus and reruns FILTER.
    addControlListener( new FocusControl( 1, FILTER ) );
  }

  private Layout createGraphLayout() {
    // Depth spacing 50, breadth spacing 50, subtree spacing 30. The orientation is read only here;
    // later changes must be passed to the layout itself, as OrientedTreeView does.
    return new NodeLinkTreeLayout(
      GRAPH,
      getOrientation(),
      50,
      50,
      30 );
  }

  private Layout createGraphSubLayout() {
    return new CollapsedSubtreeLayout( GRAPH, getOrientation() );
  }

  private ActionList createGraphFilters() {
    // Node text is navy; the font is set below.
    final ColorAction text = new ColorAction( NODES, VisualItem.TEXTCOLOR );
    text.setDefaultColor( ColorLib.rgb( 0, 0, 128 ) );

    final ColorAction outline =
      new ColorAction( NODES, VisualItem.STROKECOLOR );
    outline.setDefaultColor( ColorLib.rgb( 102, 127, 178 ) );

    final ColorAction edges =
      new ColorAction( EDGES, VisualItem.STROKECOLOR );
    edges.setDefaultColor( ColorLib.rgb( 102, 127, 178 ) );

    final ColorAction arrows =
      new ColorAction( EDGES, VisualItem.FILLCOLOR );
    // On edges the fill colour paints the arrow heads, while the stroke colour above paints the
    // lines.
    arrows.setDefaultColor( ColorLib.rgb( 102, 127, 178 ) );

    // The font is captured when the filters are built, so setFontName or setFontSize after
    // display() does not reach it.
    final FontAction font = new FontAction( NODES, getFont() );

    final ActionList filter = new ActionList();
    filter.add( text );
    filter.add( outline );
    filter.add( edges );
    filter.add( arrows );
    filter.add( font );

    return filter;
  }

  private ActionList createAnimationFilters() {
    final ActionList animate = new ActionList( ANIMATION_SPEED );

    animate.setPacingFunction( new SlowInSlowOutPacer() );

    animate.add( new VisibilityAnimator( GRAPH ) );

    animate.add( new LocationAnimator( NODES ) );

    animate.add( new ColorAnimator( NODES ) );
    animate.add( new RepaintAction() );

    return animate;
  }

  private ZoomToFitAction createZoomToFitAction() {
    return new ZoomToFitAction( GRAPH );
  }

  /**
   * Returns the font instance used to display node labels.
   *
   * @return An instance of a font.
   */
  @Override
  public Font getFont() {
    // Overrides Component.getFont, so the display's own font follows the label font settings.
    return FontLib.getFont( getFontName(), getFontSize() );
  }

  private boolean isValidFont( final String fontName ) {
    // The comparison ignores case, since both sides are lowercased; null is never valid.
    return fontName == null
      ? false : getAllFontNames().contains( fontName.toLowerCase() );
  }

  private List getAllFontNames() {
    final String[] fontNames = getFontNames();

    // Lowercases the array returned by getFontNames in place.
    for( int i = fontNames.length - 1; i >= 0; --i ) {
      fontNames[i] = fontNames[i].toLowerCase();
    }

    return Arrays.asList( fontNames );
  }

  /**
   * Returns an array of all font names installed on the target platform.
   *
   * @return An array of all family font names.
   */
  protected String[] getFontNames() {
    return getGraphicsEnvironment().getAvailableFontFamilyNames();
  }

  private GraphicsEnvironment getGraphicsEnvironment() {
    return GraphicsEnvironment.getLocalGraphicsEnvironment();
  }

  protected String getFontName()             { return fontName; }
  protected void   setFontName( final String s ) {
    // Names not installed are ignored and the previous font stays; an accepted name keeps the
    // caller's case.
    if( isValidFont( s ) ) {
      fontName = s;
    }
  }

  protected int    getFontSize()             { return fontSize; }
  /**
   * Sizes of zero or less are ignored.
   */
  protected void   setFontSize( final int n ) { if( n > 0 ) fontSize = n; }

  public Node addNode( final JavaClass jc ) {
    // Every column written here is created in createGraph.
    final Node node = getGraph().addNode();

    node.setString( NODE_NAME, jc.getClassName() );
    node.setBoolean( NODE_ABSTRACT, jc.isAbstract() );
    node.setBoolean( NODE_ENUM, jc.isEnum() );
    node.setBoolean( NODE_FINAL, jc.isFinal() );
    node.setBoolean( NODE_PRIVATE, jc.isPrivate() );
    node.setBoolean( NODE_PROTECTED, jc.isProtected() );
    node.setBoolean( NODE_PUBLIC, jc.isPublic() );

    return node;
  }

  public Node addEdge( final JavaClass jc, final Node parent ) {
    final Node child = addNode( jc );

    // The edge runs from parent to child in the directed graph; the child node is returned, not
    // the edge.
    getGraph().addEdge( parent, child );

    return child;
  }

  private RendererFactory getRendererFactory() {
    if( rendererFactory == null ) {
      rendererFactory = createRendererFactory();
    }

    return rendererFactory;
  }

  private Graph createGraph() {
    // Column names must match the NODE_* fields that addNode writes.
    final Graph graph = new Graph( GRAPH_TYPE_DIRECTED );

    graph.addColumn( NODE_NAME, String.class );
    graph.addColumn( NODE_ABSTRACT, boolean.class );
    graph.addColumn( NODE_ENUM, boolean.class );
    graph.addColumn( NODE_FINAL, boolean.class );
    graph.addColumn( NODE_PRIVATE, boolean.class );
    graph.addColumn( NODE_PROTECTED, boolean.class );
    graph.addColumn( NODE_PUBLIC, boolean.class );

    return graph;
  }

  protected Graph getGraph() {
    if( graph == null ) {
      graph = createGraph();
    }

    return graph;
  }

  protected LabelRenderer getNodeRenderer() {
    if( nodeRenderer == null ) {
      nodeRenderer = createNodeRenderer();
    }

    return nodeRenderer;
  }

  private LabelRenderer createNodeRenderer() {
    final LabelRenderer renderer = new LabelRenderer( NODE_NAME );

    // Draws the outline only, with 50 px horizontal and 10 px vertical padding around the label.
    renderer.setRenderType( AbstractShapeRenderer.RENDER_TYPE_DRAW );
    renderer.setHorizontalPadding( 50 );
    renderer.setVerticalPadding( 10 );
    renderer.setRoundedCorner( 10, 10 );

    return renderer;
  }

  private RendererFactory createRendererFactory() {
    // The node renderer is the default for every item; the EDGES group overrides it.
    final DefaultRendererFactory rf =
      new DefaultRendererFactory( getNodeRenderer() );

    rf.add( new InGroupPredicate( EDGES ), getEdgeRenderer() );

    return rf;
  }

  protected OrthogonalEdgeRenderer getEdgeRenderer() {
    // Created lazily once, so the constructor's paint listener and the renderer factory share one
    // instance.
    if( edgeRenderer == null ) {
      edgeRenderer = createEdgeRenderer();
    }

    return edgeRenderer;
  }

  private OrthogonalEdgeRenderer createEdgeRenderer() {
    return new OrthogonalEdgeRenderer();
  }

  protected int getOrientation() {
    return this.orientation;
  }

  protected void setArrowHeadSize( final int width, final int height ) {
    getEdgeRenderer().setArrowHeadSize( width, height );
  }

  protected void setOrientation( final int orientation ) {
    // Before display() this sets the initial layout direction; afterwards it only stores the
    // value.
    this.orientation = orientation;
  }

}

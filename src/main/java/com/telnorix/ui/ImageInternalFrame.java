package com.telnorix.ui;

import com.telnorix.imaging.utils.FormatConverter;
import com.telnorix.imaging.utils.Scaling.ScaleUnit;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddEdgeUC;
import com.telnorix.manager.commands.AddToolUC;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.plugin.common.WComponent;
import com.telnorix.services.AppConfig;
import com.telnorix.ui.bars.ScalePopupMenu;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.ColorBox;
import com.telnorix.ui.components.MeasureComponent;
import com.telnorix.ui.components.ScrollScale;
import com.telnorix.ui.components.ToolComponent;
import com.telnorix.ui.components.edges.EdgeComponent;
import com.telnorix.ui.events.MouseEventsListener;
import com.telnorix.ui.internalframes.WInternalFrame;
import com.telnorix.ui.panels.DrawPanel;
import com.telnorix.ui.panels.ImagePanel;
import com.telnorix.ui.panels.LayeredScrollPanel;
import com.telnorix.ui.panels.NavigateFxPanel;
import com.telnorix.ui.panels.ZoomBarFxPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * Image panel contained inside internal frame. ImagePanel, DrawPanel and
 * LayeredScrollPanel contained in JscollPane.
 */
public class ImageInternalFrame extends WInternalFrame implements LayeredInternalFrame,
        ActionListener, ComponentListener, AdjustmentListener,
        DragGestureListener, DragSourceListener, DropTargetListener, Transferable {

    private static transient Logger logger = Logger.getLogger(ImageInternalFrame.class);
    private transient PropertyChangeSupport iifPropertyChangeSupport = new PropertyChangeSupport(this);

    private int imageWidth;
    private int imageHeight;
    /**
     * JLayeredPane : ImagePanel (0) : DrawPanel(1)
     */
    public LayeredScrollPanel layeredPanel;
    private JScrollPane pictureScrollPane;
    private ScrollScale horizontalScale;
    private ScrollScale verticalScale;
    private ScalePopupMenu scalePopupMenu = new ScalePopupMenu(this);
    private ImagePanel imagePanel;
    private DrawPanel drawPanel;
    private MouseEventsListener mouseEventsListener;
    private double pixelPerUnit = -1;
    private ScaleUnit scaleUnit = ScaleUnit.PIXEL;
    private boolean scaleSet = false;
    private AtomicInteger processQueue = new AtomicInteger();

    /**
     * Creates a new instance of ImageInternalFrame
     *
     * @param image bufferedImage
     */
    public ImageInternalFrame(BufferedImage image) {
        super("demo", // frame title
                true, //resizable
                true, //closable
                true, //maximizable
                true);//iconifiable

        initFrame(image);
    }

    private void initFrame(BufferedImage image) {

        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        horizontalScale = new ScrollScale(ScrollScale.HORIZONTAL,
                ScaleUnit.PIXEL, imageWidth, imageHeight);
        verticalScale = new ScrollScale(ScrollScale.VERTICAL,
                ScaleUnit.PIXEL, imageWidth, imageHeight);

        horizontalScale.setPreferredWidth(imageWidth);
        verticalScale.setPreferredHeight(imageHeight);

        layeredPanel = new LayeredScrollPanel(
                imageWidth, imageHeight);

        imagePanel = new ImagePanel(image);
        drawPanel = new DrawPanel(imageWidth, imageHeight, this);

        mouseEventsListener = new MouseEventsListener(this);

        drawPanel.addMouseListener(mouseEventsListener);
        drawPanel.addMouseMotionListener(mouseEventsListener);
        drawPanel.addMouseMotionListener(layeredPanel);
        imagePanel.addMouseListener(mouseEventsListener);
        imagePanel.addComponentListener(this);
        addMouseMotionListener(mouseEventsListener);

        // The draw panel sits on the higher layer, so its components are painted over the image.
        layeredPanel.add(imagePanel, new Integer(0), 0);
        layeredPanel.add(drawPanel, new Integer(1), 1);

        // The image, the draw panel and both scales redraw for each zoom change of the layered
        // panel.
        layeredPanel.addPropertyChangeListener("zoom", imagePanel);
        layeredPanel.addPropertyChangeListener("zoom", drawPanel);
        layeredPanel.addPropertyChangeListener("zoom", horizontalScale);
        layeredPanel.addPropertyChangeListener("zoom", verticalScale);

        // set jscroll panel background color from application
        // configuration, default is black
        Color backgroundColor = Color.BLACK;
        // Any error reading the setting, or a value that is not a Color, leaves the background
        // black.
        try {
            Object colorObject = AppConfig.getInstance().getObject("IIFBackgroundColor",
                    Color.BLACK);
            if (colorObject != null && colorObject instanceof Color) {
                backgroundColor = (Color) colorObject;
            }
        } catch (Exception ex) {
            logger.error(ex);
        }

        pictureScrollPane = new JScrollPane(layeredPanel);
        pictureScrollPane.setViewportBorder(BorderFactory.createLineBorder(backgroundColor));
        // Register a listener for the scroll bars.
        pictureScrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
        pictureScrollPane.getVerticalScrollBar().addAdjustmentListener(this);

        pictureScrollPane.setColumnHeaderView(horizontalScale);
        pictureScrollPane.setRowHeaderView(verticalScale);

        /*
         * Decide the look and feel for all horizontal, vertical scales and
         * corner components.
         */
        pictureScrollPane.setCorner(javax.swing.ScrollPaneConstants.UPPER_LEFT_CORNER,
                scalePopupMenu);
        pictureScrollPane.setCorner(javax.swing.ScrollPaneConstants.LOWER_LEFT_CORNER,
                new ColorBox(backgroundColor));
        pictureScrollPane.setCorner(javax.swing.ScrollPaneConstants.UPPER_RIGHT_CORNER,
                new ColorBox(backgroundColor));
        pictureScrollPane.getViewport().setBackground(backgroundColor);

        // The viewport view is the layered panel, so this is the resize that componentResized uses
        // for the scale lengths.
        pictureScrollPane.getViewport().getView().addComponentListener(this);

        getContentPane().add(pictureScrollPane, BorderLayout.CENTER);

        DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(pictureScrollPane,
                DnDConstants.ACTION_COPY,
                this);

        new DropTarget(pictureScrollPane, DnDConstants.ACTION_COPY,
                this);

        // Packing sizes the frame to the scroll pane before it is placed.
        pack();

        setLocation(50, 50);
    }

    /**
     * Called when horizontal scroller or vertical scroller is moved
     *
     * @param e -
     */
    @Override
    public void adjustmentValueChanged(final AdjustmentEvent e) {
        // Every scroll bar move sends the visible image area to the navigator, so it stays in step
        // with scrolling.
        NavigateFxPanel.getInstance().updateViewport(getViewportVisibleRectangle());
    }

    /**
     * Get viewport rectangle for frame
     *
     * @return rectangle
     */
    public Rectangle getViewportVisibleRectangle() {
        // The visible part of the zoomed draw panel is turned back into image pixels, e.g. at zoom
        // 2.0 a view at x 300, width 800 becomes x 150, width 400; the int casts truncate.
        Rectangle viewportRect = drawPanel.getVisibleRect();
        double zoom = layeredPanel.getZoomValue();
        int x = (int) (1.0 * viewportRect.x / zoom);
        int y = (int) (1.0 * viewportRect.y / zoom);
        int width = (int) (1.0 * viewportRect.width / zoom);
        int height = (int) (1.0 * viewportRect.height / zoom);
        return new Rectangle(x, y, width, height);
    }

    /**
     * Get image to be displayed
     *
     * @return image
     */
    public BufferedImage getImage() {
        return imagePanel.getImage();
    }

    /**
     * Set image for image panel
     *
     * @param image image
     */
    @Override
    public void setImage(BufferedImage image) {
        imagePanel.setImage(image);
        // fitFrameToImage and the scales read these fields, so they must follow the new image.
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        imagePanel.repaint();

        drawPanel.setImageWidth(image.getWidth());
        drawPanel.setImageHeight(image.getHeight());
    }

    /**
     * Repaint image
     */
    public void repaintImagePanel() {
        imagePanel.repaint();
    }

    /**
     * Repaint draw panel
     */
    public void repaintDrawPanel() {
        drawPanel.repaint();
    }

    /**
     * Resize frame to fit the zoomed image
     */
    public void fitFrameToImage() {
        // Calculate value for layered panes
        double zoom = layeredPanel.getZoomValue();
        // The zoomed size is truncated, e.g. a 1000 x 750 image at zoom 1.5 gives 1500 x 1125.
        int width = (int) (imageWidth * zoom);
        int height = (int) (imageHeight * zoom);

        // set size for scroll pane
        pictureScrollPane.setBounds(0, 0, width, height);
        // set size for layered pane
        layeredPanel.getComponent(0).setBounds(0, 0, width, height);
        // Both layered children get the same size, so the draw layer covers the image pixel for
        // pixel.
        layeredPanel.getComponent(0).setPreferredSize(new Dimension(width, height));
        layeredPanel.getComponent(1).setBounds(0, 0, width, height);
        layeredPanel.getComponent(1).setPreferredSize(new Dimension(width, height));

        layeredPanel.setImageSize(imageWidth, imageHeight);
        layeredPanel.setPreferredSize(new Dimension(width, height));
        layeredPanel.setBounds(0, 0, width, height);
        // Packing after the sizes are set lets the frame shrink or grow to the zoomed image.
        pack();
        revalidate();
    }

    /**
     * Set image interpolation.
     *
     * @param interpolation -
     */
    public void setInterpolation(Object interpolation) {
        imagePanel.setInterpolation(interpolation);
    }

    /**
     * Add component to draw panel
     *
     * @param component component
     */
    @Override
    public void addWComponent(WComponent component) {
        addWComponent(component, -1);
    }

    /**
     * Add component to draw panel
     *
     * @param component component
     * @param position position
     */
    public void addWComponent(WComponent component, int position) {
        if (component instanceof AbstractWComponent) {
            // set zoom value
            ((AbstractWComponent) component).setZoom(layeredPanel.getZoomValue());
            // if measure component then add scale factor
            if (component instanceof MeasureComponent) {
                MeasureComponent mC = ((MeasureComponent) component);
                iifPropertyChangeSupport.addPropertyChangeListener(mC);

                // A component added after setImageScale gets the current scale here; before that
                // it only hears later changes through the listener added above.
                if (scaleSet) {
                    // set scale true first and then other properties
                    mC.setScale(true);

                    mC.setPixelPerUnit(pixelPerUnit);
                    mC.setScaleUnitname(scaleUnit.getDisplayValue());
                }
            }
        }
        // The component follows later zoom changes; the value set above covers the zoom at the
        // time it is added.
        layeredPanel.addPropertyChangeListener("zoom", component);
        // A position of -1 appends the component after the existing ones.
        if (position == -1) {
            drawPanel.add(component);
        } else {
            drawPanel.add(component, position);
        }
        drawPanel.repaint();
    }

    /**
     * Remove component from draw panel
     *
     * @param component component
     */
    @Override
    public void removeWComponent(WComponent component) {
        // Both registrations from addWComponent are undone, so a removed component no longer hears
        // zoom or scale changes.
        iifPropertyChangeSupport.removePropertyChangeListener(component);
        layeredPanel.removePropertyChangeListener("zoom", component);
        drawPanel.remove(component);
        drawPanel.repaint();
    }

    /**
     * Remove all components from draw panel
     */
    public void removeAllWComponents() {
        drawPanel.removeAll();
        drawPanel.repaint();
    }

    /**
     * Component resize handling. Important for determining scrollbars and
     * scales dimension.
     *
     * @param e - component event
     */
    @Override
    public void componentResized(ComponentEvent e) {
        // component can be layeredScrollPane
        // component can be image panel
        // component can be draw panel
        // component can be layered pane
        // change  horizontal and vertical scale dimensions
        if (e.getComponent() instanceof LayeredScrollPanel) {
            horizontalScale.setPreferredWidth(e.getComponent().getWidth());
            verticalScale.setPreferredHeight(e.getComponent().getHeight());
        }
        repaint();
        revalidate();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Activated frame in MDI parent
     */
    @Override
    public void activated() {
        layeredPanel.isActivated = true;
        // The zoom bar takes a whole percentage, e.g. 1.5 becomes 150 and 0.333 becomes 33.
        ZoomBarFxPanel.getInstance().setZoom((int) (layeredPanel.getZoomValue() * 100));
    }

    /**
     * Deactivated frame in MDI parent
     */
    @Override
    public void deActivated() {
        // After frameClosing the layered panel is null, and the frame can still be deactivated.
        if (layeredPanel != null) {
            layeredPanel.isActivated = false;
        }
    }

    /**
     * Get image height
     *
     * @return -
     */
    @Override
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Get image width
     *
     * @return -
     */
    @Override
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Set image scale
     *
     * @param pixelPerUnit pixel per unit
     * @param scaleUnit scale unit
     */
    public void setImageScale(double pixelPerUnit, ScaleUnit scaleUnit) {
        // Set first so that components added from now on take the scale in addWComponent.
        scaleSet = true;

        // The old value is passed as null, so the event always fires; this check keeps it to real
        // changes.
        if (this.pixelPerUnit != pixelPerUnit) {
            this.pixelPerUnit = pixelPerUnit;
            iifPropertyChangeSupport.firePropertyChange("scalePixelPerUnit", null, this.pixelPerUnit);
        }

        if (this.scaleUnit != scaleUnit) {
            this.scaleUnit = scaleUnit;
            iifPropertyChangeSupport.firePropertyChange("scaleUnit", null, this.scaleUnit);
        }

        // The scales are updated even when neither value changed.
        verticalScale.setScale(this.scaleUnit, this.pixelPerUnit);
        horizontalScale.setScale(this.scaleUnit, this.pixelPerUnit);

        verticalScale.repaint();
        horizontalScale.repaint();
        // The scroll step follows the vertical scale's increment for the new unit.
        layeredPanel.setMaxUnitIncrement(verticalScale.getIncrement());

        repaint();
    }

    /**
     * Action performed, from scale menu
     *
     * @param e action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // A pixel per unit of -1 means no scale has been set, so unit changes from the menu are
        // ignored until one is.
        if (pixelPerUnit != -1) {
            verticalScale.changeScale(ScaleUnit.getEnum(command));
            horizontalScale.changeScale(ScaleUnit.getEnum(command));
            repaint();
        }
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // A null cursor lets the drag source pick its default cursor for the copy action.
        dge.startDrag(null, this, this);
    }

    /**
     * Different data flavors supported in drag drop
     */
    private static final DataFlavor[] supportedFlavors = {null};

    /**
     * Data flavor for WComponent
     */
    private static DataFlavor dataFlavorWComponent;

    static {
        // If either flavor cannot be built, the error is logged and that flavor stays null;
        // supportedFlavors then holds a null entry.
        try {
            supportedFlavors[0] =
                    new DataFlavor("application/x-java-jvm-local-objectref");
            dataFlavorWComponent =
                    new DataFlavor("application/wcomponent");
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * Return supported data flavor
     *
     * @return supported data flavor
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }

    /**
     * Check whether data flavor is supported or not
     *
     * @param flavor data flavor
     * @return whether supported or not
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the MIME type is compared, so any representation class with this MIME type counts
        // as supported.
        return flavor.isMimeTypeEqual("application/x-java-jvm-local-objectref");
    }

    /**
     * Return this frame for the local object reference flavor
     *
     * @param flavor -
     * @return this frame, or null for other flavors
     * @throws UnsupportedFlavorException -
     * @throws IOException -
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // The frame itself is handed over, which only has meaning inside the same JVM.
        if (flavor.isMimeTypeEqual("application/x-java-jvm-local-objectref")) {
            return this;
        }

        // Any other flavor gives null rather than an UnsupportedFlavorException.
        return null;
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
        logger.debug("dragEnter");
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        logger.debug("dragOver");
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
        logger.debug("drop");
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
        logger.debug("dragExit");
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        logger.debug("dragDropEnd");
    }

    /**
     * Set frame title and name
     *
     * @param title -
     */
    public void setFrameTitle(String title) {
        // The name is set too because getFrameName returns getName().
        setTitle(title);
        this.setName(title);
    }

    /**
     * Only drags offering the wcomponent flavor are kept; a frame dragged from here offers only
     * the local object flavor and is rejected.
     */
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        logger.debug("getCurrentDataFlavorsAsList :: " + dtde.getCurrentDataFlavorsAsList().toString());

        boolean supported = dtde.getCurrentDataFlavorsAsList().contains(dataFlavorWComponent);
        if (!supported) {
            logger.debug("NOT supported");
            dtde.rejectDrag();
        } else {
            logger.debug("supported");
        }

        logger.debug("dragEnter");
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        logger.debug("dragOver");
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        logger.debug("dropActionChanged");
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        logger.debug("dragExit");
    }

    /**
     * Executed when Drop is performed
     *
     * @param dtde -
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
        // The drop is accepted before the data is read, so a failed read still ends with
        // dropComplete(true) below.
        dtde.acceptDrop(dtde.getDropAction());
        try {

            Transferable tr = dtde.getTransferable();
            Object source = tr.getTransferData(dataFlavorWComponent);
            InputStream in;
            // A ByteBuffer is read through its backing array; array() throws for a read-only or
            // direct buffer, and that lands in the catch below.
            if (source instanceof ByteBuffer) {
                in = new ByteArrayInputStream(((ByteBuffer) source).array());
            } else {
                in = (InputStream) source;
            }

            // Each class in the stream is checked before it is loaded, so only classes passing
            // isAcceptedDropClass can be built from the dropped bytes; any other class stops the
            // read with InvalidClassException.
            ObjectInputStream input = new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    Class<?> cl = super.resolveClass(desc);
                    if (!isAcceptedDropClass(cl)) {
                        throw new InvalidClassException(desc.getName(), "class not accepted for drop");
                    }
                    return cl;
                }
            };
            // A stream whose top object is not an AbstractWComponent fails here with
            // ClassCastException, which is logged by the catch.
            AbstractWComponent component = (AbstractWComponent) (input.readObject());

            // Only tools and edges go through the command manager; any other component is read but
            // never added to the frame.
            if (component instanceof ToolComponent) {
                ToolComponent toolComponent = (ToolComponent) component;

                OperationManager.getInstance().executeCommand(this, new AddToolUC(this, toolComponent));
            } else if (component instanceof EdgeComponent) {
                OperationManager.getInstance().executeCommand(this, new AddEdgeUC(this, (EdgeComponent) component));
            }
            // The frame dropped on becomes the active one, as a click makes it: the list rows
            // that now show the copy, and Edit > Undo, act on this frame.
            setSelected(true);
            logger.debug("component.getColor() :: " + component.getColor());
        } catch (Exception ex) {
            logger.error(ex);
        }

        // Reached after success and after a logged failure alike, so the drag source always sees
        // the drop as finished.
        dtde.dropComplete(true);
    }

    /**
     * Check whether a class may be read from dropped component data: platform
     * classes and the application's own classes.
     *
     * @param cl class
     * @return whether accepted or not
     */
    private static boolean isAcceptedDropClass(Class<?> cl) {
        // Arrays are checked by their element type, e.g. int[][] is judged as int and String[] as
        // String.
        Class<?> c = cl;
        while (c.isArray()) {
            c = c.getComponentType();
        }
        // A null class loader means the bootstrap loader, which holds the platform classes such as
        // java.lang.String.
        return c.isPrimitive()
                || c.getClassLoader() == null
                || c.getName().startsWith("com.telnorix.");
    }

    /**
     * Get pixel per unit
     *
     * @return -
     */
    public double getPixelPerUnit() {
        return pixelPerUnit;
    }

    /**
     * Get scale unit
     *
     * @return -
     */
    public ScaleUnit getScaleUnit() {
        return scaleUnit;
    }

    /**
     * Check if scale for this image exists or not
     *
     * @return whether scale exists or not
     */
    public boolean isScaleSet() {
        return scaleSet;
    }

    /**
     * Get property change support
     *
     * @return -
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return iifPropertyChangeSupport;
    }

    /**
     * Get frame width
     *
     * @return -
     */
    public int getFrameWidth() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Get frame height
     *
     * @return -
     */
    public int getFrameHeight() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns all image and WComponent in image
     *
     * @return BufferedImage with WComponents
     */
    @Override
    public BufferedImage printAllWithWComponents() {
        // The tools are drawn onto a copy, so the frame's own image stays as it was.
        BufferedImage image = FormatConverter.deepCopy(imagePanel.getImage());
        // The copy has the image's own size, so the tools must be drawn at zoom 1 to line up with
        // it.
        Graphics2D g2D = image.createGraphics();

        // The zoom is saved before the reset so the view returns to it after printing.
        double zoom = layeredPanel.getZoomValue();
        layeredPanel.zoomReset();
        drawPanel.printAll(g2D);
        layeredPanel.setZoom(zoom);

        return image;
    }

    /**
     * Increase image zoom
     */
    public void increaseZoom() {
        layeredPanel.increaseZoom();
    }

    /**
     * Decrease image zoom
     */
    public void decreaseZoom() {
        layeredPanel.decreaseZoom();
    }

    /**
     * Get frame name
     *
     * @return frame name
     */
    @Override
    public String getFrameName() {
        return getName();
    }

    /**
     * Get draw panel which has all wcomponents over the image
     *
     * @return -
     */
    public DrawPanel getDrawPanel() {
        return drawPanel;
    }

    public void frameClosing() {
        getContentPane().removeAll();
        drawPanel.removeAll();
        drawPanel.removeMouseListener(mouseEventsListener);
        drawPanel.removeMouseMotionListener(mouseEventsListener);
        drawPanel.removeMouseMotionListener(layeredPanel);

        imagePanel.removeMouseListener(mouseEventsListener);
        imagePanel.removeComponentListener(this);
        removeMouseMotionListener(mouseEventsListener);

        // After this method the panels are null, so only deActivated among the methods here copes
        // with a closed frame.
        mouseEventsListener = null;

        layeredPanel.removeAll();
        layeredPanel.removePropertyChangeListener("zoom", imagePanel);
        layeredPanel.removePropertyChangeListener("zoom", drawPanel);
        layeredPanel.removePropertyChangeListener("zoom", horizontalScale);
        layeredPanel.removePropertyChangeListener("zoom", verticalScale);

        pictureScrollPane.getHorizontalScrollBar().removeAdjustmentListener(this);
        pictureScrollPane.getVerticalScrollBar().removeAdjustmentListener(this);
        pictureScrollPane.getViewport().getView().removeComponentListener(this);

        imagePanel = null;
        drawPanel = null;
        layeredPanel = null;
        pictureScrollPane = null;
    }

    public AtomicInteger getProcessQueue() {
        return processQueue;
    }
}

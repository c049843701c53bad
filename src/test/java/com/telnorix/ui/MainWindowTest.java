/*
 * Drives MainWindow with live Swing and JavaFX windows from RunningApplication, sending menu
 * commands through actionPerformed on the Swing thread. Frames open and become active
 * asynchronously, so tests poll MainWindow.getActiveFrame, frame visibility or FX cells every 100
 * ms until a 20-second deadline. openActive, awaitActive and run wrap that opening, waiting and
 * dispatching. The transferable and drop helpers build drag-and-drop input without a real drag
 * session. State is shared across tests: the MainWindow instance, OperationManager, the static
 * open-frame counter and the fileChooser field. Tests that replace the fileChooser field put the
 * original back at their end.
 */
package com.telnorix.ui;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.DeleteToolsUC;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.components.AnnotationComponent;
import com.telnorix.ui.components.TextComponent;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.components.fx.WFileChooserDecorator;
import com.telnorix.ui.controls.FxControlBarFrame;
import com.telnorix.ui.internalframes.CombineImagesIF;
import com.telnorix.ui.internalframes.RunningApplication;
import com.telnorix.ui.internalframes.WFxInternalFrame;
import com.telnorix.ui.internalframes.WInternalFrame;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.TabPane;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {

    @Test
    void closingTheImageAsksOnceAndLeavesNoImageOpen() throws Exception {
        JDesktopPane desktop = RunningApplication.desktop();
        // Frames other tests opened on desktops of their own are still counted; this desktop has none.
        Field counter = MainWindow.class.getDeclaredField("numberOfOpenedImageFrames");
        counter.setAccessible(true);
        // Reset to 0 so the final check can expect 0 once this single image has closed.
        counter.setInt(null, 0);
        NewImageUC uc = new NewImageUC(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "to close");
        // The command runs on the Swing thread with the new frame as its target, and the loop
        // below waits until the window has made that frame active.
        SwingUtilities.invokeAndWait(() -> OperationManager.getInstance().executeCommand(uc.getIif(), uc));
        long deadline = System.currentTimeMillis() + 20_000;
        while (MainWindow.getActiveFrame() != uc.getIif()) {
            assertTrue(System.currentTimeMillis() < deadline, "image not active");
            Thread.sleep(100);
        }

        // the Commands tab is shown, so its list has cells to clear when the last image closes
        Field page = WFxInternalFrame.class.getDeclaredField("page");
        page.setAccessible(true);
        // The control bar is the desktop's FxControlBarFrame, and its JavaFX root comes from
        // WFxInternalFrame's private page field; get() fails the test if no control bar is open.
        Parent controlBar = (Parent) page.get(Arrays.stream(desktop.getAllFrames()).filter(f -> f instanceof FxControlBarFrame).findFirst().get());
        // Tab selection has to run on the FX thread, so fxRun selects the Commands tab in every
        // tab pane it finds under the control bar.
        FxTestSupport.fxRun(() -> controlBar.lookupAll(".tab-pane").forEach(pane -> ((TabPane) pane).getTabs().stream()
                .filter(tab -> tab.getText().equals("Commands")).forEach(tab -> ((TabPane) pane).getSelectionModel().select(tab))));
        // Waits until the commands list shows a non-empty cell, i.e. the new image's command has
        // been listed.
        while (!FxTestSupport.fx(() -> controlBar.lookupAll(".ws-list-command .list-cell").stream()
                .anyMatch(cell -> !((ListCell<?>) cell).isEmpty()))) {
            assertTrue(System.currentTimeMillis() < deadline, "commands not listed");
            Thread.sleep(100);
        }
        // the FX thread is held while the frame closes: no deferred update empties the list before the close does,
        // and the updates queued for the frame run after it has closed
        CountDownLatch fxHeld = new CountDownLatch(1);
        uc.getIif().addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                // On close, this queues an FX task that blocks until the latch opens, for at most
                // 5 seconds; assertDoesNotThrow wraps await because await throws the checked
                // InterruptedException.
                Platform.runLater(() -> assertDoesNotThrow(() -> fxHeld.await(5, TimeUnit.SECONDS)));
            }
        });
        // the close throws on no thread
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Collects uncaught exceptions from every thread for the final check; the handler is reset
        // to null once the queues have drained.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));

        // invokeLater rather than invokeAndWait, so the test thread stays free to answer the
        // "Close image" confirmation that the command raises.
        SwingUtilities.invokeLater(() -> MainWindow.getInstance().actionPerformed(
                new ActionEvent(this, 0, "image_close")));
        RunningApplication.answer(desktop, "Close image", true, false);
        deadline = System.currentTimeMillis() + 20_000;
        while (!uc.getIif().isClosed()) {
            assertTrue(System.currentTimeMillis() < deadline, "image not closed");
            Thread.sleep(100);
        }
        // Releases the FX thread after the frame has closed; the pause and the empty invokeAndWait
        // then let the queued FX and Swing updates run before the checks.
        fxHeld.countDown();
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> { });
        Thread.setDefaultUncaughtExceptionHandler(null);

        // The end state: no confirmation is left open, the counter is back to 0, there is no
        // active frame and no image is available.
        assertEquals(0, RunningApplication.openConfirmations(desktop));
        assertEquals(0, counter.getInt(null));
        assertNull(MainWindow.getActiveFrame());
        assertFalse(OperationManager.getInstance().isImageAvailable());
        assertEquals(List.of(), thrown);
    }

    /** Opens an image frame and waits until the window has made it the active frame. */
    private static NewImageUC openActive(String title) throws Exception {
        // Called for its effect before a frame opens; the returned desktop is not needed.
        RunningApplication.desktop();
        NewImageUC uc = new NewImageUC(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), title);
        SwingUtilities.invokeAndWait(() -> OperationManager.getInstance().executeCommand(uc.getIif(), uc));
        awaitActive(uc.getIif());
        return uc;
    }

    private static void awaitActive(ImageInternalFrame frame) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (MainWindow.getActiveFrame() != frame) {
            assertTrue(System.currentTimeMillis() < deadline, "image not active");
            Thread.sleep(100);
        }
    }

    /**
     * Sends a menu command string to the window on the Swing thread and returns once
     * actionPerformed has finished.
     */
    private static void run(String command) throws Exception {
        SwingUtilities.invokeAndWait(() -> MainWindow.getInstance().actionPerformed(
                new ActionEvent(MainWindowTest.class, 0, command)));
    }

    @Test
    void fileCommandsFollowTheDialogAnswers(@TempDir Path dir) throws Exception {
        NewImageUC pasted = openActive("Untitled");
        File chosen = dir.resolve("pasted.png").toFile();
        // These are what the open and folder dialogs return, in that order; null stands for a
        // cancelled dialog.
        File[] picked = {null, null};
        // The user cancels the open and folder dialogs and names a file in the save dialog.
        Field field = MainWindow.class.getDeclaredField("fileChooser");
        field.setAccessible(true);
        // The real chooser is kept here and put back at the end.
        Object dialogs = field.get(MainWindow.getInstance());
        field.set(MainWindow.getInstance(), new WFileChooserDecorator() {
            @Override
            public File showOpenDialog() {
                return picked[0];
            }

            @Override
            public File showChooseDirectoryDialog() {
                return picked[1];
            }

            @Override
            public File showSaveDialog() {
                return chosen;
            }
        });
        // The frame count before the commands, which the showcase checks compare against.
        int frames = RunningApplication.desktop().getAllFrames().length;

        // An image that came from no file is saved where the user says.
        run("image_save");
        // 12 is the width of the 12x8 image that openActive made, read back from the saved file.
        assertEquals(12, ImageIO.read(chosen).getWidth());
        // A cancelled showcase opens nothing.
        run("filter_showcase");
        assertEquals(frames, RunningApplication.desktop().getAllFrames().length);
        // After a cancelled open, the pasted image must still be the active frame.
        assertSame(pasted.getIif(), MainWindow.getActiveFrame());
        // Nor does a showcase of a file that cannot be opened, here one gone since.
        picked[0] = dir.resolve("gone.png").toFile();
        // A real folder is chosen this time, so only the missing image file stops the showcase.
        picked[1] = dir.toFile();
        run("filter_showcase");
        assertEquals(frames, RunningApplication.desktop().getAllFrames().length);
        field.set(MainWindow.getInstance(), dialogs);
    }

    /** Each showcase run of one session saves one picture per filter. */
    @Test
    void everyShowcaseRunSavesEveryFilter(@TempDir Path dir) throws Exception {
        RunningApplication.desktop();
        File image = dir.resolve("showcase.png").toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        // Filter sets imported again by other tests add groups of the same names, saved to the same files.
        long filters = FiltersProvider.getInstance().getFilterGroups().stream()
                .flatMap(g -> g.getFilters().stream().map(f -> g.getName() + "/" + f.getLabel())).distinct().count();
        Field field = MainWindow.class.getDeclaredField("fileChooser");
        field.setAccessible(true);
        Object dialogs = field.get(MainWindow.getInstance());
        // Each run gets a folder of its own and must fill it completely, so a second run in the
        // same session cannot save fewer pictures than the first.
        for (String run : new String[]{"first", "second"}) {
            File folder = dir.resolve(run).toFile();
            folder.mkdir();
            field.set(MainWindow.getInstance(), new WFileChooserDecorator() {
                @Override
                public File showOpenDialog() {
                    return image;
                }

                @Override
                public File showChooseDirectoryDialog() {
                    return folder;
                }
            });
            run("filter_showcase");
            // Sums the file counts of the subfolders that the showcase puts in the chosen folder,
            // one subfolder per group.
            assertEquals(filters, Arrays.stream(folder.listFiles()).mapToLong(group -> group.list().length).sum(), run);
        }
        field.set(MainWindow.getInstance(), dialogs);
    }

    @Test
    void duplicateGetsAHistoryOfItsOwn() throws Exception {
        NewImageUC source = openActive("source");

        run("image_duplicate");
        long deadline = System.currentTimeMillis() + 20_000;
        // Waits until the active frame has moved off the source, which is when the duplicate has
        // become active.
        while (MainWindow.getActiveFrame() == source.getIif()) {
            assertTrue(System.currentTimeMillis() < deadline, "duplicate not active");
            Thread.sleep(100);
        }

        ImageInternalFrame duplicate = MainWindow.getActiveFrame();
        assertEquals("Duplicate source", duplicate.getFrameName());
        // Each history holds one command, so the duplicate did not take over or extend the
        // source's history.
        assertEquals(1, OperationManager.getInstance().getCommandHistory(source.getIif()).size());
        assertEquals(1, OperationManager.getInstance().getCommandHistory(duplicate).size());
    }

    /** A frame with JavaFX content is shown by the Swing thread once its content is loaded. */
    @Test
    void fxFramesAreShownOnTheSwingThread() throws Exception {
        RunningApplication.desktop();
        List<Boolean> shownOnSwingThread = new CopyOnWriteArrayList<>();
        // Records, for each setVisible(true) call, whether it ran on the Swing event thread.
        CombineImagesIF frame = new CombineImagesIF() {
            @Override
            public void setVisible(boolean visible) {
                if (visible) {
                    shownOnSwingThread.add(SwingUtilities.isEventDispatchThread());
                }
                super.setVisible(visible);
            }
        };

        SwingUtilities.invokeAndWait(() -> MainWindow.getInstance().addNewInternalFrame(frame));
        long deadline = System.currentTimeMillis() + 20_000;
        while (!frame.isVisible()) {
            assertTrue(System.currentTimeMillis() < deadline, "frame not shown");
            Thread.sleep(100);
        }
        // Closes the frame so that it does not stay on the shared desktop.
        SwingUtilities.invokeAndWait(() -> frame.setClosed(true));

        // Exactly one show, and it came from the Swing thread.
        assertEquals(List.of(true), shownOnSwingThread);
    }

    @Test
    void imageCommandsStayOnTheImageWhileAnotherFrameIsActive() throws Exception {
        NewImageUC image = openActive("image");
        // A plain frame with no image, activated by feeding its event straight to the window's
        // listener.
        WInternalFrame page = new WInternalFrame("page", true, true, true, true) { };

        SwingUtilities.invokeAndWait(() -> MainWindow.getInstance().internalFrameActivated(
                new InternalFrameEvent(page, InternalFrameEvent.INTERNAL_FRAME_ACTIVATED)));

        assertSame(image.getIif(), MainWindow.getActiveFrame());
    }

    /** What a drag hands over: one flavour and its data. */
    private static Transferable transferable(DataFlavor flavor, Object data) {
        // getTransferData ignores the requested flavour and always returns the single data object.
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{flavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor f) {
                return flavor.equals(f);
            }

            @Override
            public Object getTransferData(DataFlavor f) {
                return data;
            }
        };
    }

    /** A drop that offers copy and move and hands over the data; accepted[0] tells whether it was taken. */
    private static DropTargetDropEvent drop(DropTarget target, Transferable data, boolean[] accepted) {
        // The drop action is ACTION_COPY and the source offers ACTION_COPY_OR_MOVE; rejectDrop and
        // dropComplete do nothing, so the event works without a real drag session.
        return new DropTargetDropEvent(target.getDropTargetContext(),
                new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public Transferable getTransferable() {
                return data;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return data.isDataFlavorSupported(flavor);
            }

            @Override
            public DataFlavor[] getCurrentDataFlavors() {
                return data.getTransferDataFlavors();
            }

            @Override
            public void acceptDrop(int dropAction) {
                accepted[0] = true;
            }

            @Override
            public void rejectDrop() {
            }

            @Override
            public void dropComplete(boolean success) {
            }
        };
    }

    @Test
    void droppedFilesOpenAsImageFrames(@TempDir Path dir) throws Exception {
        JDesktopPane desktop = RunningApplication.desktop();
        File file = dir.resolve("dropped.png").toFile();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file);
        // Set to true by the drop helper when the listener accepts the drop.
        boolean[] imported = new boolean[1];
        // A file that cannot be opened, here one gone since, leaves the others to open.
        Transferable files = transferable(DataFlavor.javaFileListFlavor, List.of(dir.resolve("gone.png").toFile(), file));
        // A drop from a file manager: it offers copy and move, and hands over the file list.
        DropTarget target = desktop.getDropTarget();
        DropTargetDropEvent drop = drop(target, files, imported);

        // The listener sees dragEnter before drop, the order a real drag gives, with the same file
        // list and actions.
        DropTargetDragEvent enter = new DropTargetDragEvent(target.getDropTargetContext(),
                new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public Transferable getTransferable() {
                return files;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return files.isDataFlavorSupported(flavor);
            }

            @Override
            public DataFlavor[] getCurrentDataFlavors() {
                return files.getTransferDataFlavors();
            }

            @Override
            public void acceptDrag(int dragOperation) {
            }

            @Override
            public void rejectDrag() {
            }
        };

        // Both events are delivered in one Swing-thread task, one straight after the other.
        SwingUtilities.invokeAndWait(() -> {
            target.dragEnter(enter);
            target.drop(drop);
        });

        assertTrue(imported[0]);
        long deadline = System.currentTimeMillis() + 20_000;
        // The missing file is skipped, and the loop waits for a visible image frame named after
        // the dropped file.
        while (Arrays.stream(desktop.getAllFrames()).noneMatch(f -> f instanceof ImageInternalFrame
                && "dropped.png".equals(((ImageInternalFrame) f).getFrameName()) && f.isVisible())) {
            assertTrue(System.currentTimeMillis() < deadline, "dropped image not shown");
            Thread.sleep(100);
        }
    }

    /** A text row dragged onto another image: its copy is deleted there and Edit > Undo brings it back. */
    @Test
    void aDroppedCopyIsDeletedAndRestoredWhereItWasDropped() throws Exception {
        // The target opens first and the source second, so the source is the active frame when the
        // row is dropped.
        NewImageUC target = openActive("target");
        openActive("source");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new TextComponent(12, 8, 0));
        // The serialized TextComponent is wrapped in a ByteBuffer under the
        // "application/wcomponent" flavour.
        Transferable row = transferable(new DataFlavor("application/wcomponent"), ByteBuffer.wrap(bytes.toByteArray()));
        // The DropTarget on an unused JPanel only supplies the context that the event needs.
        DropTargetDropEvent drop = drop(new DropTarget(new JPanel(), null), row, new boolean[1]);

        SwingUtilities.invokeAndWait(() -> target.getIif().drop(drop));
        // Waiting for the target to become active shows that the drop made it the active frame.
        awaitActive(target.getIif());
        // The list is not fetched again after the delete and the undo, so the assertions depend on
        // it being the frame's live list.
        List<AnnotationComponent> annotations = OperationManager.getInstance().getAnnotationComponents(target.getIif());
        AnnotationComponent copy = annotations.get(0);
        // the Annotation tab's delete acts on the active frame, as does Edit > Undo
        SwingUtilities.invokeAndWait(() -> OperationManager.getInstance().executeCommand(MainWindow.getActiveFrame(),
                new DeleteToolsUC(MainWindow.getActiveFrame(), copy)));
        assertTrue(annotations.isEmpty());
        run("undo");
        assertEquals(List.of(copy), annotations);
        // Undo puts the copy back on the target's draw panel, not on the source's.
        assertSame(target.getIif().getDrawPanel(), copy.getParent());
    }
}

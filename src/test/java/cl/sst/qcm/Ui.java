package cl.sst.qcm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import cl.sst.qcm.client.PrincipalDialog;
import cl.sst.qcm.utl.QueueStatus;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/** Test helper: drives the program's own windows on the event thread. */
public final class Ui {

    private Ui() {
    }

    public static String text(String key) {
        // Labels are matched against this bundle's text in the default locale; an unknown key
        // throws MissingResourceException.
        return ResourceBundle.getBundle("cl/sst/qcm/client/internacionalization").getString(key);
    }

    /** Runs on the event thread and waits for the result. */
    public static <T> T edt(Callable<T> task) throws Exception {
        // A checked exception cannot leave the Runnable, so the task's exception is carried out
        // here and rethrown as is on the calling thread.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Blocks until the task has run; invokeAndWait throws if called from the event thread
        // itself, so never nest edt() inside a task.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Runs on the event thread without waiting (for what opens a modal dialog). */
    public static void later(Runnable task) {
        // invokeAndWait would hold the test thread until a modal dialog closed, but the test
        // itself has to close it.
        SwingUtilities.invokeLater(task);
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 s; each check runs on the event thread, so the condition may read
        // Swing state.
        long end = System.currentTimeMillis() + 30000;
        while (!edt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(100);
        }
    }

    /** Waits for a showing window of that class and returns it. */
    public static <W extends Window> W window(Class<W> type) throws Exception {
        AtomicReference<W> found = new AtomicReference<>();
        waitUntil(() -> {
            // The first showing instance wins; hidden windows left over from earlier steps are
            // skipped.
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for a message box (JOptionPane) and returns it. */
    public static JOptionPane option() throws Exception {
        AtomicReference<JOptionPane> found = new AtomicReference<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                // Any showing window holding a JOptionPane counts, not only its own dialog.
                JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, x -> true) : null;
                if (p != null) {
                    found.set(p);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // A JMenu keeps its items in its popup rather than among its components, so they are
        // reached through getMenuComponents.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            // A component's popup menu is not one of its children either, so it is searched
            // separately; the first match in depth-first order is returned.
            if (c instanceof JComponent && ((JComponent) c).getComponentPopupMenu() != null) {
                T t = find(((JComponent) c).getComponentPopupMenu(), type, test);
                if (t != null) {
                    return t;
                }
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Starts the program as its main does (after the About splash and the login) and returns its strip. */
    public static PrincipalDialog principal(String... args) throws Exception {
        // Created with later() so this thread is not held while the modal dialog is up; window()
        // then waits until it is showing.
        later(() -> new PrincipalDialog(new JFrame(), true, args));
        return window(PrincipalDialog.class);
    }

    /** Clicks, without waiting, the button or menu item whose text is that bundle key's text. */
    public static void click(Container root, String key) throws Exception {
        String label = text(key);
        // The search runs on the event thread; the first button found with that exact text is the
        // one clicked.
        AbstractButton b = edt(() -> find(root, AbstractButton.class, x -> label.equals(x.getText())));
        if (b == null) {
            throw new AssertionError("no button " + key);
        }
        // Not waited for, since a click often opens a modal dialog.
        later(b::doClick);
    }

    /** Reads a private field. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField sees only the object's own class, so the field must be declared there
        // and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** Types into text fields (field name, text, ...) as one keystroke does for the fields' key listeners: a key press, the text, a key release. */
    public static void type(Object dialog, String... kv) throws Exception {
        for (int i = 0; i < kv.length; i += 2) {
            JTextComponent c = field(dialog, kv[i]);
            String v = kv[i + 1];
            edt(() -> {
                // The release comes after setText, so a listener that reads the field on key
                // release sees the new text.
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
                c.setText(v);
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
                return null;
            });
        }
    }

    /** Waits for a message box with that key's text (some add a line to it), answers it with that button and waits for it to close. */
    public static void answer(String key, String button) throws Exception {
        JOptionPane p = option();
        // contains rather than equals, since some messages append a line to the bundle text.
        if (!p.getMessage().toString().contains(text(key))) {
            throw new AssertionError(p.getMessage());
        }
        click(p, button);
        // Waiting for it to close keeps the next option() from finding this same pane again.
        waitUntil(() -> !p.isShowing());
    }

    /** Waits until the window shows a label with that text. */
    public static void shows(Container c, String text) throws Exception {
        waitUntil(() -> find(c, JLabel.class, l -> text.equals(l.getText())) != null);
    }

    /** After a test: stops the strips' timers and disposes every window. */
    public static void close() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                // The timers are stopped before disposal so they do not keep firing after the
                // test.
                if (w instanceof PrincipalDialog && field(w, "queueStatus") != null) {
                    ((QueueStatus) field(w, "queueStatus")).stop();
                    ((Timer) field(w, "timeActivity")).stop();
                }
                w.dispose();
            }
            return null;
        });
    }
}

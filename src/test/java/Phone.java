import static org.junit.Assert.fail;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Test helper: a MIDlet of the suite running in MicroEmulator's headless phone, played with key codes. */
final class Phone {
    /**
     * The longest any wait, start or key call may take.
     */
    private static final long TIMEOUT_MILLIS = 60000;
    /** What the canvases' paint threw: MicroEmulator only prints it. */
    static final List<Throwable> paintErrors = new CopyOnWriteArrayList<Throwable>();

    static {
        // MicroEmulator only prints what paint throws, so System.err is wrapped once, when this
        // class loads, to catch it.
        System.setErr(new PrintStream(System.err, true) {
            public void println(Object printed) {
                if (printed instanceof Throwable) {
                    for (StackTraceElement frame : ((Throwable) printed).getStackTrace()) {
                        // The scan stops at the emulator's first frame, so a throwable counts only
                        // if a canvas paint frame comes above it.
                        if (frame.getClassName().startsWith("org.microemu.app.")) {
                            break; // the emulator's own, such as its launcher failing after a notifyDestroyed in paint
                        }
                        if (frame.getMethodName().equals("paint") && frame.getClassName().matches("BattleCanvas|GameCanvas")) {
                            paintErrors.add((Throwable) printed);
                            break;
                        }
                    }
                }
                super.println(printed);
            }
        });
    }

    final MIDlet midlet;
    final Displayable canvas;

    private Phone(Displayable previous) throws Exception {
        MIDlet shown = null;
        Displayable current = null;
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // A restart must not take the old canvas still shown, hence the check against previous.
        while (!(current instanceof javax.microedition.lcdui.Canvas) || current == previous) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet showed no canvas");
            }
            Thread.sleep(5);
            shown = MIDletBridge.getCurrentMIDlet();
            current = shown == null ? null : Display.getDisplay(shown).getCurrent();
        }
        this.midlet = shown;
        this.canvas = current;
    }

    /** Starts the MIDlet in a new phone, whose record stores are empty. */
    static Phone start(String midletClass) throws Exception {
        // The system class loader makes the MIDlet's classes the test's own, so casts to
        // BattleCanvas and static fields like GameCanvas.player work.
        Headless.main(new String[]{"--usesystemclassloader", midletClass});
        return new Phone(null);
    }

    /** Starts the same MIDlet again in the same phone, which keeps its record stores. */
    Phone restart() throws Exception {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone(this.canvas);
    }

    /** Ends the canvas's game loop, so that it leaves the next test's canvas alone. */
    void stop() throws Exception {
        set(canvas instanceof BattleCanvas ? "appRunning" : "running", Boolean.FALSE);
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            hold(key);
            release(key);
        }
    }

    void hold(int key) throws Exception {
        onEventThread("keyPressed", key);
    }

    void release(int key) throws Exception {
        onEventThread("keyReleased", key);
    }

    /** Calls a key method of the canvas on the phone's event thread, as the phone does, so that no paint runs beside it. */
    private void onEventThread(String method, int key) throws Exception {
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return; // the MIDlet has ended, and the phone hands it no more keys
        }
        CompletableFuture<Object> done = new CompletableFuture<Object>();
        // The call waits for the method to finish, so the next read sees the key's effect;
        // anything it throws comes back through the future.
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                done.complete(canvas.getClass().getMethod(method, int.class).invoke(canvas, key));
            } catch (Throwable thrown) {
                done.completeExceptionally(thrown);
            }
        });
        // A throw from the key method arrives wrapped in an ExecutionException.
        done.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    int state() throws Exception {
        return number("state");
    }

    int number(String field) throws Exception {
        // Only for Integer fields; any other type fails the cast.
        return ((Integer) get(field)).intValue();
    }

    Object get(String field) throws Exception {
        return read(canvas, field);
    }

    void set(String field, Object value) throws Exception {
        write(canvas, field, value);
    }

    static Object read(Object owner, String field) throws Exception {
        return field(owner, field).get(owner);
    }

    static void write(Object owner, String field, Object value) throws Exception {
        field(owner, field).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        // Only fields declared by the owner's own class are found, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    void waitForState(int state) throws Exception {
        waitFor("state", Integer.valueOf(state));
    }

    void waitFor(String field, Object value) throws Exception {
        // Compared with equals, so value must be boxed as the field is, such as Integer for int.
        waitUntil(field + " == " + value, () -> value.equals(get(field)));
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Polls every 5 ms; an exception from the condition ends the wait at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Lets the game loop run the given number of frames of a counter field. */
    void waitFrames(String counter, int frames) throws Exception {
        // Counted from now: a counter at 40 with 5 frames waits for 45 or more.
        int target = number(counter) + frames;
        waitUntil(counter + " >= " + target, () -> number(counter) >= target);
    }
}

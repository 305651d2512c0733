import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Test helper: starts the game in MicroEmulator without a window and works its screens as a user does. */
public class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6;

    static SEGameController game;

    /** starts the MIDlet with the project's JAD; fresh: with no record stores, as on a first run */
    static SEGameController start(boolean fresh) {
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/RiverRiders.jad", "SEGameController"});
        } else {
            if (fresh) MIDletBridge.getRecordStoreManager().deleteStores();
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        game = (SEGameController) MIDletBridge.getCurrentMIDlet();
        waitFor(List.class, null);
        return game;
    }

    static Displayable current() {
        return Display.getDisplay(game).getCurrent();
    }

    /** waits until a screen of that type (and title, unless null) is shown */
    static Displayable waitFor(Class type, String title) {
        for (int i = 0; i < 600; i++) {
            Displayable d = current();
            if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) return d;
            sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " " + title + " shown, but " + current());
    }

    /** selects an item of the list on screen */
    static void select(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                fire(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + list.getTitle());
    }

    /** presses the command of that label on the screen */
    static void command(String label) {
        Displayable d = current();
        Command c = findCommand(d, label);
        if (c == null) throw new AssertionError("no command " + label + " on " + d);
        fire(c, d);
    }

    static Command findCommand(Displayable d, String label) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            Vector commands = (Vector) m.invoke(d);
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (c.getLabel().equals(label)) return c;
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void fire(final Command c, final Displayable d) {
        Display.getDisplay(game).callSerially(new Runnable() {
            public void run() {
                MIDletBridge.getMIDletAccess(game).getDisplayAccess().commandAction(c, d);
            }
        });
        sleep(200);
    }

    static void press(int key) {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(key);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyReleased(key);
    }

    /** the current MIDlet of the emulator: the game, or its launcher once the game has quit */
    static MIDlet running() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Test helper: starts the game in MicroEmulator without a window and works its screens as a user does. */
public class Phone {

    /**
     * These are the key codes MicroEmulator passes on; KEY_2 is the character '2'.
     */
    static final int DOWN = -2, LEFT = -3, FIRE = -5, SOFT1 = -6, KEY_2 = 50;

    static SEGameController game;

    /** starts the MIDlet with the project's JAD; fresh: with no record stores, as on a first run */
    static SEGameController start(boolean fresh) {
        if (MIDletBridge.getMicroEmulator() == null) {
            // The system class loader loads the game with the test classes, so the casts to
            // SEGameController and to its screens work.
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/RiverRiders.jad", "SEGameController"});
        } else {
            // On later starts the emulator is reused; fresh wipes the stores before the MIDlet is
            // made again.
            if (fresh) MIDletBridge.getRecordStoreManager().deleteStores();
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        game = (SEGameController) MIDletBridge.getCurrentMIDlet();
        // This waits for either the language menu or the main menu.
        waitFor(List.class, null);
        return game;
    }

    /** a first start on which English is chosen: the main menu shows */
    static SEGameController startInEnglish() {
        start(true);
        select("English");
        waitFor(List.class, "River Riders");
        return game;
    }

    /** starts a ride from the game type menu (Career, or a river of Free ride) and waits for its intro to end */
    static RaftingCanvas ride(String gameType, String river) {
        // Each step is skipped when that screen has already been passed, so a ride can begin from
        // the main menu or from the game type menu.
        if ("River Riders".equals(current().getTitle())) select("New game");
        if ("New game".equals(current().getTitle())) select(gameType);
        if (river != null) select(river);
        RaftingCanvas canvas = (RaftingCanvas) waitFor(RaftingCanvas.class, null);
        until(canvas, "myIntro", Boolean.FALSE);
        return canvas;
    }

    /** waits until a field of o has that value */
    static void until(Object o, String name, Object value) {
        // The wait is 600 x 50 ms, about 30 s. equals needs the same boxed type as the field, so
        // an int field needs an Integer value.
        for (int i = 0; i < 600 && !value.equals(field(o, name)); i++) sleep(50);
        if (!value.equals(field(o, name))) throw new AssertionError(name + " is not " + value);
    }

    /** holds a key down until a field of o has that value */
    static void holdUntil(int key, Object o, String name, Object value) {
        press(key);
        until(o, name, value);
        release(key);
        // The pause lets the game see the release before the next key.
        sleep(300);
    }

    /** one short press of a key */
    static void tap(int key) {
        press(key);
        release(key);
        sleep(200);
    }

    /** a record of the game's "Settings" record store */
    static String setting(int record) {
        try {
            RecordStore rs = RecordStore.openRecordStore("Settings", false);
            // The record's bytes are decoded with the platform's default charset.
            String value = new String(rs.getRecord(record));
            rs.closeRecordStore();
            return value;
        } catch (RecordStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /** stores a highscore table as the game does: rows of name, river, score */
    static void storeHighscores(String[][] table) {
        new RaftRMS().setHighscoreData(table);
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
                // The item is selected first, so the game reads the right index when
                // SELECT_COMMAND arrives.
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
        try {
            // The screen's commands are reached through reflection because getCommands is not
            // public.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            Vector commands = (Vector) m.invoke(d);
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (c.getLabel().equals(label)) {
                    fire(c, d);
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    private static void fire(final Command c, final Displayable d) {
        // callSerially runs the command on the display's event thread, as a real key press would.
        // The sleep gives it time, since nothing waits for it to finish.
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
            // Only fields declared in o's own class are found; an inherited field throws here.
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

/*
 * Drives the game through Phone as a user would, picking list items and pressing commands, then
 * checks the screen shown, fields of SEGameController and records of the "Settings" record store.
 * Phone.start(true) deletes the record stores first, while start(false) restarts with them kept,
 * so a test can store something, restart and see it read back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Jobs 1, 2, 9, 11, 12 and 13: start, language, highscore table, vibration, help and quit. */
public class GameMenuTest {

    /**
     * Only the first row holds a score, so the Clear test can watch 420 turn into 0.
     */
    private static final String[][] ONE_SCORE = {{"ABC", "29", "420"}, {"   ", "0", "000"}, {"   ", "0", "000"}, {"   ", "0", "000"}, {"   ", "0", "000"}};

    @Test
    public void firstStartShowsLanguageMenuAndTheNextTheMainMenu() {
        // With no stores, the language list comes first, and English is its first item.
        Phone.start(true);
        List languages = (List) Phone.waitFor(List.class, "Language");
        assertEquals("English", languages.getString(0));
        Phone.select("English");
        Phone.waitFor(List.class, "River Riders");

        // The stores are kept, so the language chosen above counts and the main menu shows at
        // once.
        Phone.start(false);
        List main = (List) Phone.waitFor(List.class, "River Riders");
        String[] items = {"New game", "Highscore", "Settings", "Help", "Quit"};
        assertEquals(items.length, main.size());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], main.getString(i));
    }

    @Test
    public void languageChosenInSettingsIsStoredAndBackOnFirstRunClearsSettingsAndQuits() {
        SEGameController game = Phone.startInEnglish();
        Phone.select("Settings");
        Phone.select("Language");
        Phone.select("English");
        Phone.waitFor(List.class, "Settings");
        // Choosing English stores "0" in record 1.
        assertEquals("0", Phone.setting(1));

        game = Phone.start(true);
        Phone.waitFor(List.class, "Language");
        // On a fresh run's language list, Back quits the game, so the emulator's current MIDlet is
        // no longer the game; the restart below shows the language list again, so no language was
        // kept.
        Phone.command("Back");
        assertNotSame(game, Phone.running());
        Phone.start(false);
        Phone.waitFor(List.class, "Language");
    }

    @Test
    public void highscoreClearAsksAndOnlyYesEmptiesTheTable() {
        Phone.startInEnglish();
        Phone.storeHighscores(ONE_SCORE);
        SEGameController game = Phone.start(false);
        Phone.select("Highscore");
        HighscoreCanvas table = (HighscoreCanvas) Phone.waitFor(HighscoreCanvas.class, null);

        Phone.command("Clear");
        Phone.waitFor(Form.class, "Clear highscores");
        Phone.command("No");
        // No goes back to the same table canvas and leaves the score alone.
        assertSame(table, Phone.current());
        assertEquals("420", game.highscoreData[0][2]);

        Phone.command("Clear");
        Phone.command("Yes");
        assertSame(table, Phone.current());
        // Parsing accepts both "0" and "000"; Yes must clear the in-memory table and the stored
        // one.
        assertEquals(0, Integer.parseInt(game.highscoreData[0][2]));
        assertEquals(0, Integer.parseInt(new RaftRMS().getHighscoreData()[0][2]));

        Phone.command("Back");
        Phone.waitFor(List.class, "River Riders");
    }

    @Test
    public void vibrationOffIsStoredAndReadBackOnTheNextStart() {
        SEGameController game = Phone.startInEnglish();
        // A fresh start has vibration 100; choosing the item turns it to 0 and flips the item's
        // label.
        assertEquals(100, game.vibration);
        Phone.select("Settings");
        Phone.select("Vibration");
        Phone.select("Vibration: On");
        assertEquals("Vibration: Off", ((List) Phone.waitFor(List.class, "Vibration")).getString(0));
        assertEquals(0, game.vibration);

        // The restart reads 0 back; toggling once more stores "100" in record 10.
        game = Phone.start(false);
        assertEquals(0, game.vibration);
        Phone.select("Settings");
        Phone.select("Vibration");
        Phone.select("Vibration: Off");
        assertEquals(100, game.vibration);
        assertEquals("100", Phone.setting(10));
    }

    @Test
    public void helpShowsTheHelpText() {
        Phone.startInEnglish();
        Phone.select("Help");
        Form help = (Form) Phone.waitFor(Form.class, "Help");
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Steer the raft"));
        Phone.command("Back");
        Phone.waitFor(List.class, "River Riders");
    }

    @Test
    public void quitEndsTheMidlet() {
        SEGameController game = Phone.startInEnglish();
        Phone.select("Quit");
        // After Quit the current MIDlet is no longer the game.
        assertNotSame(game, Phone.running());
    }
}

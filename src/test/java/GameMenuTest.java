import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class GameMenuTest {

    @Test
    public void firstStartShowsLanguageMenuThenMainMenu() {
        Phone.start(true);
        List menu = (List) Phone.waitFor(List.class, "Language");
        assertEquals("English", menu.getString(0));
        Phone.select("English");
        Phone.waitFor(List.class, "River Riders");
        Phone.start(false);
        List main = (List) Phone.waitFor(List.class, "River Riders");
        assertEquals("New game", main.getString(0));
    }
}

/*
 * Runs the highscore table's Send against stubs/HighScoreServer, started as a separate java
 * process on the port of the game's pAdress. Where a test must control the answer, or give none, a
 * bare ServerSocket on that port is used instead. Each test first opens the table with two stored
 * scores. Any server is stopped after each test so the next one can bind the port.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

/** Job 10: the highscore table's Send, against the stand-in server of stubs/ on the MIDlet's downloadAdress. */
public class SendHighscoreTest {

    /**
     * Two scores, best 420, so a server holding no scores ranks the sender first.
     */
    private static final String[][] TABLE = {{"ABC", "29", "420"}, {"DEF", "27", "180"}, {"   ", "0", "000"}, {"   ", "0", "000"}, {"   ", "0", "000"}};

    private Process server;

    /** a game with stored settings and scores to send, on its highscore table */
    private static SEGameController openTable() {
        Phone.startInEnglish();
        Phone.storeHighscores(TABLE);
        SEGameController game = Phone.start(false);
        Phone.select("Highscore");
        Phone.waitFor(HighscoreCanvas.class, null);
        return game;
    }

    private static int port() throws IOException {
        return new URL(Phone.game.pAdress).getPort();
    }

    private void startServer() throws Exception {
        // Runs the server's source file with the java launcher of the running JVM, then polls the
        // port up to 400 times, 50 ms apart, until it accepts.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/HighScoreServer.java", "" + port()).inheritIO().start();
        for (int i = 0; i < 400; i++) {
            try {
                new Socket("localhost", port()).close();
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        fail("the stand-in did not start");
    }

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            // Waiting for the process to end frees the port before the next test.
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /**
     * Presses Send and returns the text of the first item on the Form with that title.
     */
    private static String sent(String title) {
        Phone.command("Send");
        return ((StringItem) ((Form) Phone.waitFor(Form.class, title)).get(0)).getText();
    }

    @Test
    public void sendShowsThePositionAndStoresTheSerial() throws Exception {
        SEGameController game = openTable();
        startServer();
        assertEquals("Your position: 1", sent("Highscores sent"));
        // The server issues a serial to a sender that has none; the game stores it in record 4 and
        // keeps it in sKeyCode.
        String serial = Phone.setting(4).trim();
        assertTrue(serial.length() > 0);
        assertEquals(serial, game.sKeyCode);
        assertEquals("0", Phone.setting(8));
        Phone.command("Back");
        Phone.waitFor(HighscoreCanvas.class, null);
    }

    @Test
    public void withNoServerTheSendFails() {
        openTable();
        // Nothing listens on the port, so the connection fails.
        assertEquals("Sending failed. Please try again later.", sent("Sending failed"));
    }

    @Test
    public void aSerialTheServerNeverIssuedGivesAnAuthenticationError() throws Exception {
        openTable();
        startServer();
        sent("Highscores sent");
        stopServer();
        // A restarted server forgets its serials, and start(false) keeps the stored one, so the
        // next Send carries a serial the server never issued and gets 401.
        startServer();
        Phone.storeHighscores(TABLE);
        Phone.start(false);
        Phone.select("Highscore");
        Phone.waitFor(HighscoreCanvas.class, null);
        sent("Login error");
    }

    @Test
    public void theConnectionIsClosedAfterTheServersAnswer() throws Exception {
        openTable();
        ServerSocket fake = new ServerSocket(port());
        try {
            Phone.command("Send");
            Socket client = fake.accept();
            client.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 2\r\n\r\nno".getBytes());
            Phone.waitFor(Form.class, "Login error");
            // Reading until -1 ends only once the game closes its side; otherwise the timeout
            // throws and the test fails.
            client.setSoTimeout(3000);
            InputStream in = client.getInputStream();
            while (in.read() != -1) ;
        } finally {
            fake.close();
        }
    }

    @Test
    public void cancelWhileSendingShowsTheCancelledScreen() throws Exception {
        openTable();
        // This socket never accepts or answers, so the sending screen stays up long enough for
        // Cancel.
        ServerSocket silent = new ServerSocket(port());
        try {
            sent("Send highscores");
            Phone.command("Cancel");
            Phone.waitFor(Form.class, "Sending cancelled");
        } finally {
            silent.close();
        }
    }
}

/*
 * Sends the highscore table and shows how the sending went. The constructor remembers the screen
 * that was showing, shows a sending screen with Cancel, builds the request from the parent's
 * serial key and highscore rows, and starts a RaftSender on it. The success, failure and
 * authentication-error methods each replace the screen with a result that offers Back. Success
 * also stores the new key in RaftRMS and in the parent's settings.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Sends the highscore table to the highscore server
 * and shows how the sending went.
 */
public class HighScoreRecords implements CommandListener {
	
	private SEGameController parent;
	private Display display;
	private SonyEricssonTextLabels seLabels;
	private RaftRMS mRaftRMS;
	private RaftSender sender;
	/** the highscore table to go back to */
	private Displayable table;
	private Command cancelCommand;
	private Command backCommand;
	
	public HighScoreRecords(SEGameController parent, Display display, SonyEricssonTextLabels seLabels, String pAdress, RaftRMS mRaftRMS) {
		
		this.parent = parent;
		this.display = display;
		this.seLabels = seLabels;
		this.mRaftRMS = mRaftRMS;
		// This must run before showScreen replaces the current screen, or Back would lead to the
		// sending form instead of the table.
		table = display.getCurrent();
		
		cancelCommand = new Command(getLabel(SonyEricssonTextLabels.CANCEL), Command.CANCEL, 2);
		backCommand = new Command(getLabel(SonyEricssonTextLabels.BACK), Command.BACK, 2);
		
		showScreen(SonyEricssonTextLabels.GAMES_SEND_HIGHSCORES_TXT, getLabel(SonyEricssonTextLabels.GAMES_SENDING_HIGHSCORES_FUNDOWNLOAD_TXT), cancelCommand);
		
		/** the serial key and the rows of the table, each value ended by 0x0C */
		StringBuffer request = new StringBuffer("srl=" + parent.sKeyCode + (char)0x0C);
		// Columns 0, 1 and 2 of each row become name, river and score. A first row {"A","2","150"}
		// adds "name0=A", "river0=2" and "score0=150", each followed by 0x0C.
		for (int i = 0; i < parent.highscoreData.length; i++) {
			request.append("name" + i + "=" + parent.highscoreData[i][0] + (char)0x0C);
			request.append("river" + i + "=" + parent.highscoreData[i][1] + (char)0x0C);
			request.append("score" + i + "=" + parent.highscoreData[i][2] + (char)0x0C);
		}
		
		sender = new RaftSender(request.toString(), pAdress, this, getLabel(SonyEricssonTextLabels.HS_LANG_CODE));
		sender.start();
	}
	
	/** the server took the scores: keep its serial key and texts */
	public void initSendSuccess(String serial, String position, String httpd, String infLogin, String infHelp) {
		
		// Slots 3 to 6 of the parent's settings mirror the stored key values, and slot 7 is reset
		// to "0". sKeyCode is also updated, so a later request starts with the new serial.
		mRaftRMS.setKey(serial, infLogin, infHelp, httpd);
		parent.raftSettings[3] = serial;
		parent.raftSettings[4] = infLogin;
		parent.raftSettings[5] = infHelp;
		parent.raftSettings[6] = httpd;
		parent.raftSettings[7] = "0";
		parent.sKeyCode = serial;
		
		showScreen(SonyEricssonTextLabels.HEADER_SENDOK, getLabel(SonyEricssonTextLabels.GAMES_HIGHSCORE_RESPONSE_TXT) + " " + position, backCommand);
	}
	
	public void initSendFailed() {
		showScreen(SonyEricssonTextLabels.HEADER_SENDFAIL, getLabel(SonyEricssonTextLabels.GAMES_SEND_FAILED_TXT), backCommand);
	}
	
	public void initAuthError() {
		showScreen(SonyEricssonTextLabels.HEADER_AUTHFAIL, getLabel(SonyEricssonTextLabels.GAMES_LOGIN_ERROR_TXT), backCommand);
	}
	
	/**
	 * Every screen gets this object as its listener, so commandAction receives both Cancel and
	 * Back.
	 */
	private void showScreen(int header, String text, Command command) {
		Form screen = new Form(getLabel(header));
		screen.append(new StringItem(null, text));
		screen.addCommand(command);
		screen.setCommandListener(this);
		display.setCurrent(screen);
	}
	
	private String getLabel(int index) {
		return seLabels.getTextLabel(seLabels.getCurrentLanguage(), index);
	}
	
	public void commandAction(Command c, Displayable d) {
		
		if (c == cancelCommand) {
			// The sender is stopped before the cancelled screen appears, and that screen offers
			// only Back.
			sender.stop();
			showScreen(SonyEricssonTextLabels.GAMES_SEND_CANCELLED_TXT, getLabel(SonyEricssonTextLabels.GAMES_SEND_CANCELLED_DETAILS_TXT), backCommand);
		} else if (c == backCommand) {
			display.setCurrent(table);
		}
	}
}

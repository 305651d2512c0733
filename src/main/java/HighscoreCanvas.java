/*
 * Shows the high-score table on a full-screen canvas and offers Back, Send and Clear commands for
 * it. Rows come from parent.highscoreData, read row by row with three fields drawn as name, river
 * number and score; rows whose river parses to 0 or less are not drawn. Clearing goes through a
 * confirmation Form that uses this object as its listener, deletes the stored scores through
 * RaftRMS and reloads parent.highscoreData from the store. updateTable sets the commands to match
 * the current data and decides which menu Back returns to.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class HighscoreCanvas extends Canvas implements CommandListener {
	
	/**
	 * Controller that holds the score array, the settings array and the menu switching; the score
	 * array is read again on every paint, so changes to it show at the next repaint.
	 */
	private SEGameController parent;
	private SonyEricssonTextLabels seLabels;
	private Command backCommand;
	private Command clearCommand;
	private Command sendCommand;
	private Command yesCommand;
	private Command noCommand;
	private Command cancelCommand;
	/**
	 * Built once in the constructor; Yes and No both lead back to this canvas.
	 */
	private Form confirmationDialog;
	/**
	 * Holds the HighScoreRecords made by the last Send; each Send creates a new one.
	 */
	private HighScoreRecords highscoreTextBox;
	private RaftRMS mRaftRMS;
	private Display display;
	/**
	 * Set by updateTable: true sends Back to the game-type menu, false to the main menu.
	 */
	private boolean myReturn = false;
	
	public HighscoreCanvas(SEGameController parent, SonyEricssonTextLabels seLabels, RaftRMS mRaftRMS, Display display) {
		
		this.parent = parent;
		this.seLabels = seLabels;
		this.mRaftRMS = mRaftRMS;
		this.display = display;
		
		// All six commands have priority 2, and their labels are fixed Strings read in the
		// language current at construction, so a later language change does not relabel them.
		backCommand = new Command(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.BACK), Command.BACK, 2);
		sendCommand = new Command(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.MENU_GAMES_SEND_TXT), Command.ITEM, 2);
		clearCommand = new Command(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.CLEAR), Command.ITEM, 2);
		yesCommand = new Command(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.YES), Command.OK, 2);
		noCommand = new Command(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.NO), Command.CANCEL, 2);
		cancelCommand = new Command(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.CANCEL), Command.CANCEL, 2);
		
		
		this.addCommand(backCommand);

		// Send is offered only when settings entry 7 parses to 1 and the first row's score is at
		// least 1; Clear needs only the score test. A non-numeric entry makes parseInt throw
		// NumberFormatException out of the constructor.
		if( (Integer.parseInt(parent.raftSettings[7]) == 1 ) && ( Integer.parseInt(parent.highscoreData[0][2]) >= 1))
		this.addCommand(sendCommand);
		
		if( ( Integer.parseInt(parent.highscoreData[0][2]) >= 1) )
		this.addCommand(clearCommand);
		
		confirmationDialog = new Form(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.MENU_GAMES_CLEAR_HIGHSCORES_TXT));
				StringItem item = new StringItem( null, seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.MENU_GAMES_CLEAR_ALL_HIGHSCORESQ_TXT));
				item.setLayout(Item.LAYOUT_CENTER);
				confirmationDialog.append(item);
				confirmationDialog.addCommand(yesCommand);
				confirmationDialog.addCommand(noCommand);
				confirmationDialog.setCommandListener(this);
		
		
		this.setCommandListener(this);		
	}
	
	public void updateTable(boolean myReturn) {
		
		// Removing both first and then re-adding keeps each command on the canvas at most once;
		// removeCommand does nothing for a command that is not present.
		this.removeCommand(sendCommand);
		this.removeCommand(clearCommand);
		
		if( (Integer.parseInt(parent.raftSettings[7]) == 1 ) && ( Integer.parseInt(parent.highscoreData[0][2]) >= 1 ))
		this.addCommand(sendCommand);

		if( ( Integer.parseInt(parent.highscoreData[0][2]) >= 1) )
		this.addCommand(clearCommand);

		
		this.myReturn = myReturn;
	}
	
	private void sendHighscore() {
		
		highscoreTextBox = new HighScoreRecords(parent, display, seLabels, parent.pAdress, mRaftRMS);
	}
	
	private void clearHighscore() {
		
		// Deleting the store and then reading it makes getHighscoreData create five blank records,
		// so parent.highscoreData gets rows with river "0" and score "000" and the table shows no
		// rows.
		RaftRMS.clearHighscore();
		parent.highscoreData = mRaftRMS.getHighscoreData();
	}
	
	private void getConfirmation() {
		
		// The answer reaches commandAction, because the form's listener is this canvas.
		display.setCurrent(confirmationDialog);
	}

	public void paint(Graphics g) {
		normal(g);
	}

	public void normal(Graphics g) {

		final int img_width = RaftDevice.SPRITE_RAFT_W;
		final int img_height = RaftDevice.SPRITE_RAFT_H;
		final int hs_text1_offset = RaftDevice.HIGHSCORE_SPACEING_A;
		final int hs_line_spaceing = RaftDevice.HIGHSCORE_LINE_SPACEING;
		
		// On a 240 by 240 canvas with the 64-pixel sprite this gives x 166 and y 180, so the
		// sprite's lowest 4 pixels fall below the bottom edge.
		final int sprite_x = getWidth() - img_width - 10;
		final int sprite_y = getHeight() - img_height + 4;
		
		final int NAMES_LABEL = SonyEricssonTextLabels.HS_SIGN;
		final int RIVER_LABEL = SonyEricssonTextLabels.HS_RIVER;
		
		// Label index of a river is river + TEXT_OFFSET
		final int TEXT_OFFSET = SonyEricssonTextLabels.RIVER1_SHORT - SonyEricssonTextLabels.RIVER1;
		
		// Background
		g.setColor(RaftDevice.COLOR_BACKGROUND);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Sprite
		g.setClip(sprite_x, sprite_y, img_width, img_height);
		// The clip window shows one 64 by 64 cell of raftImage; moving the image left by 4 widths
		// and up by 6 heights puts the cell at column 4, row 6 (counting from 0) inside that
		// window. The clip is reset afterwards so the text is not cut off.
		g.drawImage(RaftingCanvas.raftImage, sprite_x - 4 * img_width, sprite_y - 6 * img_height, g.TOP | g.LEFT);
		g.setClip(0, 0, getWidth(), getHeight());

		// Text
		g.setColor(RaftDevice.COLOR_TEXT);
	
		g.setFont(RaftDevice.FONT_HIGHSCORE);
		
		// Each line takes the font height plus 2 pixels; the header sits one line below the top,
		// the rule at 2 + 2 lines, and row i at (2 + i) lines plus 4 pixels.
		int lineHeight = g.getFont().getHeight() + hs_line_spaceing;
		System.out.println("LineHeight: " + lineHeight);
		
		String col1_text = seLabels.getTextLabel( seLabels.getCurrentLanguage(), NAMES_LABEL);
		String col2_text = seLabels.getTextLabel( seLabels.getCurrentLanguage(), RIVER_LABEL);
		
		int col1_x = 5; // x pos col 1
		// Column 2 starts after the wider of the name header or the widest shown name, each plus
		// 19 pixels; a 40-pixel header and a 60-pixel longest name give x = 79.
		int col2_x = g.getFont().stringWidth(col1_text) + hs_text1_offset; // x pos col 2
		int col1_width = getMinColWidth(); // width col 1
		if(col1_width > col2_x)
			col2_x = col1_width;
		
		g.drawString(col1_text, col1_x, lineHeight, g.TOP | g.LEFT );

		g.drawString(col2_text, col2_x, lineHeight, g.TOP | g.LEFT );
		// The score header and every score cell are right-aligned 5 pixels in from the right edge.
		g.drawString(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.SCORE ), getWidth() - 5 , lineHeight, g.TOP | g.RIGHT );
		      
		//Horisontal line 
		g.drawLine(3, 2 + 2 * lineHeight , getWidth() - 3 , 2 + 2 * lineHeight) ;
		int line1sPos = lineHeight * 2 + 4;
		
		if (col1_width > 0) {
		
		int river;
		// Row positions use the array index, so a skipped row leaves an empty line instead of
		// moving later rows up.
		for(int i = 0; i < parent.highscoreData.length; i++) {
			river = Integer.parseInt(parent.highscoreData[i][1]);
			
			if(river > 0) {
			
			g.drawString(parent.highscoreData[i][0], 5, 
					line1sPos + lineHeight * i, g.TOP | g.LEFT);
			
			g.drawString(seLabels.getTextLabel( seLabels.getCurrentLanguage() , (river + TEXT_OFFSET)), col2_x, line1sPos + lineHeight * i, g.TOP | g.LEFT );
			g.drawString(parent.highscoreData[i][2], getWidth() - 5, line1sPos + lineHeight * i, g.TOP | g.RIGHT );
			}
		}
		}
	}

	/**
	 * Draws the same table as normal; paint calls only normal.
	 */
	public void blink(Graphics g) {

		final int img_width = RaftDevice.SPRITE_RAFT_W;
		final int img_height = RaftDevice.SPRITE_RAFT_H;
		final int hs_text1_offset = RaftDevice.HIGHSCORE_SPACEING_A;
		final int hs_line_spaceing = RaftDevice.HIGHSCORE_LINE_SPACEING;
		
		final int sprite_x = getWidth() - img_width - 10;
		final int sprite_y = getHeight() - img_height + 4;
		
		final int NAMES_LABEL = SonyEricssonTextLabels.HS_SIGN;
		final int RIVER_LABEL = SonyEricssonTextLabels.HS_RIVER;
		
		// Label index of a river is river + TEXT_OFFSET
		final int TEXT_OFFSET = SonyEricssonTextLabels.RIVER1_SHORT - SonyEricssonTextLabels.RIVER1;
		
		// Background
		g.setColor(RaftDevice.COLOR_BACKGROUND);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Sprite
		g.setClip(sprite_x, sprite_y, img_width, img_height);
		g.drawImage(RaftingCanvas.raftImage, sprite_x - 4 * img_width, sprite_y - 6 * img_height, g.TOP | g.LEFT);
		g.setClip(0, 0, getWidth(), getHeight());

		// Text
		g.setColor(RaftDevice.COLOR_TEXT);
	
		g.setFont(RaftDevice.FONT_HIGHSCORE);
		
		int lineHeight = g.getFont().getHeight() + hs_line_spaceing;
		
		System.out.println("LineHeight: " + lineHeight);
		
		String col1_text = seLabels.getTextLabel( seLabels.getCurrentLanguage(), NAMES_LABEL);
		String col2_text = seLabels.getTextLabel( seLabels.getCurrentLanguage(), RIVER_LABEL);
		
		int col1_x = 5; // x pos col 1
		int col2_x = g.getFont().stringWidth(col1_text) + hs_text1_offset; // x pos col 2
		int col1_width = getMinColWidth(); // width col 1
		if(col1_width > col2_x)
			col2_x = col1_width;
		
		g.drawString(col1_text, col1_x, lineHeight, g.TOP | g.LEFT );

		g.drawString(col2_text, col2_x, lineHeight, g.TOP | g.LEFT );
		g.drawString(seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.SCORE ), getWidth() - 5 , lineHeight, g.TOP | g.RIGHT );
		      
		//Horisontal line 
		g.drawLine(3, 2 + 2 * lineHeight , getWidth() - 3 , 2 + 2 * lineHeight) ;
		int line1sPos = lineHeight * 2 + 4;
		
		if (col1_width > 0) {
		
		int river;
		for(int i = 0; i < parent.highscoreData.length; i++) {
			river = Integer.parseInt(parent.highscoreData[i][1]);
			
			if(river > 0) {
			
			g.drawString(parent.highscoreData[i][0], 5, 
					line1sPos + lineHeight * i, g.TOP | g.LEFT);
			
			g.drawString(seLabels.getTextLabel( seLabels.getCurrentLanguage() , (river + TEXT_OFFSET)), col2_x, line1sPos + lineHeight * i, g.TOP | g.LEFT );
			g.drawString(parent.highscoreData[i][2], getWidth() - 5, line1sPos + lineHeight * i, g.TOP | g.RIGHT );
			}
		}
		}
	}
	
	/**
	 * Measures with FONT_HIGHSCORE itself, the font normal draws with, and counts only rows whose
	 * river is above 0. With no such rows it returns 19, the spacing alone.
	 */
	private int getMinColWidth() {
		
		int width1 = 0;
		int col1_width = 0;
		
		for(int i = 0; i < parent.highscoreData.length; i++) {
			if(Integer.parseInt(parent.highscoreData[i][1]) > 0) {
				col1_width = RaftDevice.FONT_HIGHSCORE.stringWidth(parent.highscoreData[i][0]);
				if(col1_width > width1)
				width1 = col1_width;
			}
		}	
		return width1 + RaftDevice.HIGHSCORE_SPACEING_A;
	}
	
	/**
	 * Dispatches on command identity for both this canvas and the confirmation form; a command
	 * matching none of the branches does nothing.
	 */
	public void commandAction (Command c, Displayable d) {
		
		if (c == backCommand) {
		
			if(myReturn)
				parent.setGametypeMenu();
			else
				parent.setMainMenu();
		
		} else if (c == sendCommand) {
			
			sendHighscore();
		
		} else if (c == clearCommand) {
		
			getConfirmation();
			
		} else if (c == yesCommand) {
			// After clearing, the canvas is shown and repainted from the reloaded data; the
			// command set stays as it was until updateTable runs again.
			clearHighscore();
			display.setCurrent(this);
		} else if (c == noCommand) {
			
			display.setCurrent(this);
		}
	}
}

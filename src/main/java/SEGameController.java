import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * SEGameController controlls your entire game. It displays the Hiscore, 
 * manages the Language Menu, loads and saves Highscores 
 * and basic game settings to the RecordManagmentStore
 */
public class SEGameController extends MIDlet implements CommandListener{
	
	/** Name of your game. */
	private static final String GAME_NAME = "River Riders";
	
	/** Help String for your game.
	 * Make sure the String is ascii coded. */
	private static final String HELP_STRING = "Help text.";
	
	/********************
	 * 	  Runntime
	 ********************/
	private Runtime runner;
	
	/********************
	 * 	Define Commands
	 ********************/
	private Command exitCommand;
	private Command backCommand;
	private Command continueCommand;
	private Command okCommand;
	
	/********************
	 * Define loop vars
	 ********************/
	private int mainMenuSize;
	private int languageMenuSize;
	private int optionMenuSize;
	private int soundMenuSize;
	private int vibrationMenuSize;
	private int highscoreMenuSize;
	private int riverMenuSize;
	private int gametypeMenuSize;
	private int onOffMenuSize;
	
	
	/********************
	 * 	 Game identifiers
	 ********************/
	
	/** Used to check if the game should load optional MenuLayouts.
	 * They are set in the SEGameController constructor. */
	private boolean hasMainMenu;
	private boolean hasLanguageMenu;
	private boolean hasOptionMenu;
	private boolean hasSoundMenu;
	private boolean hasVibrationMenu;
	private boolean hasHighscoreMenu;
	private boolean hasRiverMenu;
	
	/** Checks if item should be loaded.
	 * This only applies for the Language menu. */
	private boolean hasEnglishLanguage;
	private boolean hasFrenchLanguage;
	private boolean hasGermanLanguage;
	private boolean hasItalianLanguage;
	private boolean hasSpanishLanguage;
	private boolean hasChineseLanguage;
	private boolean hasTradTWChineseLanguage;
	private boolean hasTradHKChineseLanguage;
	
	/** Checks if item should be loaded (default: depends on MenuLayout).
	 * This applies for the MainMenu. */
	private boolean hasNewGameMenu;
	private boolean hasResumeGameMenu;
	private boolean hasHelpMenu;
	private boolean hasQuit;
	private boolean hasGametypeMenu;
	
	/** Checks if the game is paused */
	private boolean hasPausedGame;
	/** Checks if the game is run for the first time */
	private boolean doFirstTimer;
	
	/** check render state */
	public int renderState;
	
	
	/** declare Localization Lib*/
	private SonyEricssonTextLabels sonyEricssonTextLabels;
	
	/** game object initialized in begin */
	private RaftingCanvas game;
	private boolean gameIsRunning;
	
	/** help text and its form*/
	private StringItem helpTextBox;
	private Form helpTextForm;

	
	/** SEListObject menues (see SEListObject Constructor >>)*/
	private SEListObject mainMenu;
	private SEListObject languageMenu;
	private SEListObject optionMenu;
	private SEListObject soundMenu;
	private SEListObject vibrationMenu;
	private HighscoreCanvas highscoreMenu;
	private SEListObject riverMenu;
	private SEListObject gametypeMenu;

	/** ListItem Identifier array (see SEItemIdentifier >>)*/
	private SEItemIdentifier mainMenuArray[];
	private SEItemIdentifier languageMenuArray[];
	private SEItemIdentifier optionMenuArray[];
	private SEItemIdentifier soundMenuArray[];
	private SEItemIdentifier vibrationMenuArray[];
	private SEItemIdentifier highscoreMenuArray[];
	private SEItemIdentifier riverMenuArray[];
	private SEItemIdentifier onOffMenuArray[];
	private SEItemIdentifier gametypeMenuArray[];
	
	/** Defines display*/
	private Display display;
	
	/** River levels unlocked and being played*/
	private int levelUnlocked;
	private int currentLevel;
	private int levelPlaying;
	/**
	 * Progress stops counting once levelUnlocked reaches this value.
	 */
	private static int K_NUMLEVELS = 12;
	
	/** Initailize RaftRMS*/
	private RaftRMS mRaftRMS;
	
	/** is ready */
	public boolean isReady;
	
	/** isLoaded */
	public boolean isLoaded;
	
	/**
	 * Read from the "downloadAdress" property.
	 */
	public String pAdress;
	public String sKeyCode;
	/** has submitted */
	private boolean hasSubmitted;
	
	private boolean careerMode;
	/** HighscoreData array*/
	public String[][] highscoreData;
	
	private Form signF;
	private TextField signTF;
	private StringItem signSI;
	
	/** saves latest score before saving it to highscore*/
	private int setScore;
	private int setIndex;
	private boolean hasHighscore;
	
	/** Save Settings*/
	public String[] raftSettings;
	
	/** Vibration Value*/
	public int vibration;
	
	
	private int NumOfLanguages;
	
	/** cheat mode */
	private int cheatMode;
	
	/** Language Files* only needed if translation should be loaded from a File*/
	private String[] LanguageFiles;
	
	/** load state*/
	public int loadState;
	
	/** setup for the entire MIDLET*/
	public SEGameController() {
		
		/** runtime of MIDlet*/
		runner = Runtime.getRuntime();
		
		
		/********************
		 * 	Define Menues
		 ********************/
		
		/** main menu */
		hasMainMenu		= true;
		
		/** check if you need this menu */
		hasLanguageMenu	= true;
		
		
		hasOptionMenu	= true;
		
		hasSoundMenu	= false;
		hasVibrationMenu= true;
		
		hasHighscoreMenu= true;
		
		hasRiverMenu	= true;
		
		hasEnglishLanguage	= true;
		
		hasFrenchLanguage	= false;
		hasGermanLanguage	= false;
		hasItalianLanguage	= false;
		hasSpanishLanguage	= false;
		
		hasChineseLanguage	= false;
		hasTradTWChineseLanguage= false;
		hasTradHKChineseLanguage= false;
		
		/********************
		 * 	  Main Menu
		 ********************/
		hasNewGameMenu	= true;
		hasResumeGameMenu=false;
		
		hasHelpMenu		= true;
		
		/**exit game from the MainMenu*/
		hasQuit			= true;
		hasGametypeMenu = true;
		
		hasPausedGame	= false;
		doFirstTimer	= false;
		
		renderState		= 1;
		
		gameIsRunning	= false;
		
		
		levelUnlocked	= 0;
		currentLevel	= 0;
		// The same value unlockNextLevel wraps back to.
		levelPlaying	= 3;
		
		isReady			= false;
		isLoaded		= false;
		
		hasSubmitted	= false;
		careerMode		= false;
		hasHighscore	= false;
		
		// 100 means vibration on, 0 means off.
		vibration		= 100;
		loadState		= 0;
		

		/** init displayable */
		display = Display.getDisplay(this);
		/** show splash on screen */
		SplashCanvas splash = new SplashCanvas(this);
		
		/** display the splash screen */
		display.setCurrent(splash);
		
		// loadState counts the constructor's progress from 0 to 5. It is public so other objects
		// can read it.
		loadState = 0;
		// "Languages" in the application properties sets how many language files are read,
		// starting from "Language-File0". A value that is not a number makes Integer.parseInt
		// throw, and the constructor fails.
		String np = this.getAppProperty("Languages");
		if(np!=null){
			NumOfLanguages = Integer.parseInt(np);
			pAdress = this.getAppProperty("downloadAdress");
			LanguageFiles = new String[NumOfLanguages];
			
			/** read the language file names */
			for(int i=0;i<NumOfLanguages;i++) LanguageFiles[i] = this.getAppProperty("Language-File"+i);
		} else {
			// Without the property, one English file is used and pAdress gets a fixed local
			// address.
			NumOfLanguages =1;
			pAdress = "http://127.0.0.1";
			LanguageFiles = new String[1];
			LanguageFiles[0] = "lang_eng.dat";
		}
		
		loadState = 1;
		np = this.getAppProperty("cheatMode");
		if(np!=null){
			cheatMode = Integer.parseInt(np);
		} else {
			cheatMode = 0;
		}
		
		loadState = 2;
		/** init sony ericsson text label class and load all languages that should be available*/
		sonyEricssonTextLabels = new SonyEricssonTextLabels();
		sonyEricssonTextLabels.loadLanguages(LanguageFiles);
		
		mRaftRMS = new RaftRMS();
		
		
		loadState = 3;
		// game is always null at this point, so a canvas for RIVER1 is built once and dropped
		// straight away. startGame builds the canvas that is actually played.
		if(game == null){
			game = new RaftingCanvas(SonyEricssonTextLabels.RIVER1,this,sonyEricssonTextLabels);
		}
		game = null;
		System.gc();
		loadState = 4;
		// loadSettings needs sonyEricssonTextLabels and mRaftRMS, so it must run after both are
		// created.
		loadSettings();
		
		loadState = 5;
		isLoaded = true;

	}
	
	
	/**
	 * Called when the splash ends. From then on, startApp also shows the first menu.
	 */
	public void splashEnd() {
		isReady = true;
		displayFirstMenu();
	}
	
	/** open main menu*/
	public void startApp(){
		// initArrays must run before initMenus, because each menu is built from its array.
		this.initArrays();
		this.initMenus();
		// Until splashEnd sets isReady, the splash stays on screen. splashEnd then shows the first
		// menu itself.
		if(isReady){
			this.displayFirstMenu();
		}
	}
	
	/** pause the game when the system pauses the MIDlet*/
	public void pauseApp(){
		this.pauseGame();
	}
	
	/** pause the game*/
	public void pauseGame(){
		/** pause the game if game is running*/
		if(gameIsRunning){
			// Only a running game is stopped. A game that is not over is marked paused, which adds
			// the resume item the next time initArrays runs.
			game.stop();
			gameIsRunning=false;
		/** set hasPausedGame if game is not over*/
			if(!game.gameOver){
				hasPausedGame = true;				
			}
		}
	}

	/** stop the game when the MIDlet is destroyed*/
	public void destroyApp(boolean unconditional){
		if(game!=null){
			game.stop();
		}
	}
	
	/** Builds the item arrays for all menus from the current state.
	 * Call this before initMenus whenever that state changes
	 * (pausing the game, unlocking a level, changing settings). */
	public void initArrays(){
		
		// The base items are new game, highscore, options, help and quit. A paused game adds a
		// resume item at the top.
		mainMenuSize		= 5 ;
		
		/** check if current game is paused*/
		if(hasPausedGame){
			mainMenuSize++;
			hasResumeGameMenu = true;
		} else {
			hasResumeGameMenu=false;
		}
		languageMenuSize	= NumOfLanguages ;
		
		optionMenuSize = 2;
		
			vibrationMenuSize = 1;
			
		
		gametypeMenuSize 	= 2;
		// The river list grows with progress but never shows fewer than three rivers. Example:
		// levelUnlocked 5 gives six entries, RIVER1 to RIVER1+5; 0, 1 or 2 give three.
		if(levelUnlocked>2) {
			riverMenuSize = levelUnlocked+1;
		} else {
			riverMenuSize = 3;
		}
		int buttonCounter	= 0;
		
		mainMenuArray			= new SEItemIdentifier[mainMenuSize];
		languageMenuArray		= new SEItemIdentifier[languageMenuSize];
		optionMenuArray			= new SEItemIdentifier[optionMenuSize];
		soundMenuArray			= null;
		vibrationMenuArray		= new SEItemIdentifier[vibrationMenuSize];
		highscoreMenuArray		= new SEItemIdentifier[highscoreMenuSize];
			riverMenuArray		= new SEItemIdentifier[riverMenuSize];
		gametypeMenuArray		= new SEItemIdentifier[gametypeMenuSize];
		
		if(hasResumeGameMenu){
			mainMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.RESUMEGAME,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.RESUMEGAME));
		}
			mainMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.NEWGAME,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.NEWGAME));
			mainMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.HIGHSCORE,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HIGHSCORE));
			mainMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.OPTIONS,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.OPTIONS));
			mainMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.HELP,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HELP));
			mainMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.QUIT,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.QUIT));

		
		buttonCounter = 0;
			// This loop puts NUMBEROFAVAILABLELANGUAGES entries into an array sized
			// NumOfLanguages, so the loaded languages must not outnumber the Languages count. The
			// id is the language index later passed to setCurrentLanguage.
			for(int i=0; i<sonyEricssonTextLabels.NUMBEROFAVAILABLELANGUAGES; i++){
				languageMenuArray[buttonCounter++]= new SEItemIdentifier(i,sonyEricssonTextLabels.getTextLabel(i,SonyEricssonTextLabels.LANGUAGENAME));
			}

		buttonCounter = 0;
			optionMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.LANGUAGE,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.LANGUAGE));
			if(hasSoundMenu){
				optionMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.SOUND,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.SOUND));
			}
			optionMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.VIBRATION,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.VIBRATION));

		
		buttonCounter = 0;
			if(hasSoundMenu){
				soundMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.SOUNDON,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.SOUNDON));
				soundMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.SOUNDOFF,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.SOUNDOFF));
			} else {
				soundMenuArray = null;
			}

		buttonCounter = 0;
			// The single item shows the current state. Selecting it switches to the other state in
			// commandAction.
			if(vibration!=0){
				vibrationMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.VIBRATIONON,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.VIBRATIONON));
			} else {
				vibrationMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.VIBRATIONOFF,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.VIBRATIONOFF));
			}

		buttonCounter = 0;

			for(int i=0;i<riverMenuSize;i++){
				riverMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.RIVER1+i,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.RIVER1+i));
			}


		buttonCounter = 0;
			gametypeMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.CAREER,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.CAREER));
			gametypeMenuArray[buttonCounter++]= new SEItemIdentifier(SonyEricssonTextLabels.FREERIDE,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.FREERIDE));
	}
	
	/** initialize/create all menues and give them the text*/
	public void initMenus(){
		
		// Commands are recreated on every call, with labels in the current language. commandAction
		// compares them by identity, so a screen that still holds a command from an earlier call
		// no longer matches these fields until it is built again.
		backCommand		= new Command(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.BACK),Command.BACK,2);
		continueCommand	= new Command(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.CONTINUECAREER),Command.OK,2);
		okCommand		= new Command(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.OK),Command.OK,2);
			exitCommand	= new Command(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.QUIT),Command.BACK,2);

		/** language menu */
		languageMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(),sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.LANGUAGE), languageMenuArray);
		languageMenu.addCommand(backCommand);
		languageMenu.setCommandListener(this);
		
		// Created here so that signF.isShown() in commandAction has an object to query before any
		// score has been signed.
		signF = new Form (sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HIGHSCORE));
		
		/** MainMenu*/
		mainMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(),sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.GAME_NAME), mainMenuArray);
		mainMenu.addCommand(exitCommand);
		mainMenu.setCommandListener(this);
		
		/** optionMenu*/
		optionMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(),sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.OPTIONS), optionMenuArray);
		optionMenu.addCommand(backCommand);
		optionMenu.setCommandListener(this);
		
		/** vibrationMenu*/
		vibrationMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(),sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.VIBRATION), vibrationMenuArray);
		vibrationMenu.addCommand(backCommand);
		vibrationMenu.setCommandListener(this);
		
		/** HighscoreMenu*/
		highscoreMenu = new HighscoreCanvas(this, sonyEricssonTextLabels, mRaftRMS,display);
	
		/** gametypeMenu*/
		gametypeMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(),sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.NEWGAME), gametypeMenuArray);
		gametypeMenu.addCommand(backCommand);
		gametypeMenu.setCommandListener(this);
		
		/** riverMenu*/
		riverMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(),sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.FREERIDE), riverMenuArray);
		riverMenu.addCommand(backCommand);
		riverMenu.setCommandListener(this);
		
	}
	
	/** shows entry menu */
	public void displayFirstMenu(){
		/** if you run the game for the first time*/
		if (doFirstTimer) display.setCurrent(languageMenu);
		/** or show main menu*/
		else display.setCurrent(mainMenu);
	}

	/** loads settings from rms*/
	public void loadSettings(){
		
		/** load stored settings*/
		this.raftSettings = this.mRaftRMS.checkSettings(sonyEricssonTextLabels,cheatMode);
		
		/** check if no language has been stored yet */
		if (raftSettings[0]=="-1"){
			/** language*/
			sonyEricssonTextLabels.setCurrentLanguage(0);
			/** level unlocked*/
			levelUnlocked = Integer.parseInt(raftSettings[1]);
			/** check level playing*/
			levelPlaying = Integer.parseInt(raftSettings[8]);
			/** check vibrtion */
			vibration = Integer.parseInt(raftSettings[9]);
			
			/*first run: show the language menu first*/
			doFirstTimer = true;
			// A stored language of "-1" marks the first run. Language 0 is used, and doFirstTimer
			// makes displayFirstMenu show the language menu before the main menu.
			sKeyCode =" ";
		}else{
			/** language*/
			sonyEricssonTextLabels.setCurrentLanguage(Integer.parseInt(raftSettings[0]));
			/** get level unlocked*/
			levelUnlocked = Integer.parseInt(raftSettings[1]);
			// The settings array holds the language at index 0, the unlocked level at 1, the key
			// code at 3, the level playing at 8 and vibration at 9.
			sKeyCode =" ";
			/** get level playing */
			levelPlaying = Integer.parseInt(raftSettings[8]);
			/** get vibration */
			vibration = Integer.parseInt(raftSettings[9]);
			if (raftSettings[3]!=" ") sKeyCode = raftSettings[3];
		}
		
		/** initilize the highscore data and load it*/
		highscoreData = mRaftRMS.getHighscoreData();
	}
	
	/** show main menu*/
	public void setMainMenu() {

		/** display completed main menu*/
		display.setCurrent(mainMenu);
	}
	
	/** stop the game and show the game type menu*/
	public void setGametypeMenu(){
		/** stop game*/
		game.stop();
		// Clearing hasPausedGame before the rebuild removes the resume item from the main menu.
		gameIsRunning=false;
		hasPausedGame = false;
		
		this.initArrays();
		this.initMenus();
	
		display.setCurrent(gametypeMenu);
	}
	/**display help text*/
	private void showHelp(){
		
		helpTextForm = new Form(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HELP));
		helpTextBox = new StringItem(null,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HELPTEXT_GAME));
		helpTextForm.append(helpTextBox);
		helpTextForm.addCommand(backCommand);
		helpTextForm.setCommandListener(this);

		display.setCurrent(helpTextForm);
	}

	/** start the game*/
	public void startGame(int l) {
		// Ignored while a game is running, so a second select cannot start another canvas.
		if (!gameIsRunning){
			gameIsRunning = true;
			
			// The old canvas is stopped and released before the new one is made, so two canvases
			// are not held at once.
			if(game!=null){
				game.stop();
			}
			
			game = null;
			System.gc();
			
			// River ids start at RIVER1, so this turns the id into a zero-based level. Example:
			// RIVER1+4 gives level 4.
			currentLevel = l-SonyEricssonTextLabels.RIVER1;
			
			game = new RaftingCanvas(l,this,sonyEricssonTextLabels);
			game.setCommandListener(game);
			game.start();
			display.setCurrent(game);
			hasHighscore =false;
			hasPausedGame = false;
		}
	}
	
	/** check the score and, in career mode, store the next level to play*/
	public boolean unlockNextLevel(int sc) {
		boolean highScore = false;
		
		// Once levelUnlocked reaches K_NUMLEVELS (12), neither the highscore check nor career
		// progress runs, and false is returned.
		if(levelUnlocked<K_NUMLEVELS){
			
			/** check if this is a highscore or not*/
			if(checkHighscore(sc,currentLevel)){
				highScore = true;
			}
			
			if(careerMode){
				// Career moves on to the next level and wraps from past 11 back to 3, the value
				// levelPlaying starts with. Example: finishing level 11 gives 12, which becomes 3.
				levelPlaying=(currentLevel+1);
				if(levelPlaying>11) levelPlaying = 3;
				
				// levelUnlocked only ever rises, to the level just finished. It is stored together
				// with the next level to play.
				if(currentLevel>=levelUnlocked){
					levelUnlocked=currentLevel;
				}
				
				mRaftRMS.setLevelUnlocked(levelUnlocked,levelPlaying);
			}

		}
		return highScore;
	}
	
	/** check if it's a new highscore*/
	
	private boolean checkHighscore(int sc, int curlvl) {
		boolean highscore = false;
		boolean empty = true;
		boolean duplicate = false;
		
		int lvl = 100;
		int tempScore = 1000000;
		

		// Finds the first row whose score sc beats. With the table sorted highest first, this is
		// the rank the new score takes. Example: stored 500, 300, 100 and sc 350 give lvl 1. A row
		// that does not parse keeps the previous tempScore, which starts at 1000000.
		for(int i=0;i<highscoreData.length;i++){
			try{
			tempScore = Integer.parseInt(highscoreData[i][2]);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			if(sc > tempScore){
				if(empty){
					lvl=i;
					empty=false;
				}
				highscore = true;
			}
		}
			
			
			if(highscore){
				if(duplicate){
					setIndex = lvl*100;
				}else{
					setIndex = lvl;
				}
				// The score waits in setScore until the player signs it through requestSaveScore
				// and saveHighscore.
				setScore = sc;
				hasHighscore = true;
			}
		

		return highscore;
	}

	/** continue playing after pause triggered by you or the system*/
	public void resumeGame() {
		if (game!=null){
			game.setCommandListener(game);
			hasPausedGame=false;
			gameIsRunning=true;
			game.start();
			display.setCurrent(game);
		}
	}
	
	/**
	 * Merges the signed score into the table, stores it and rebuilds the menus. The level is saved
	 * as a river id, currentLevel plus RIVER1.
	 */
	private void saveHighscore(){
		/** number of stored highscore entries*/
		int lastHC = highscoreData.length;
		
		/** stored entries plus the new one, to be sorted*/
		String[][] savedNewScore = new String[highscoreData.length + 1][3];
		
		for(int i=0;i<lastHC;i++){
			/** name, level, score */
			savedNewScore[i][0] = highscoreData[i][0];
			savedNewScore[i][1] = highscoreData[i][1];
			savedNewScore[i][2] = highscoreData[i][2];
		}
		
		/** the new entry: name, level and score */
		savedNewScore[lastHC][0] = signTF.getString();
		savedNewScore[lastHC][1] = ""+(currentLevel+SonyEricssonTextLabels.RIVER1);
		savedNewScore[lastHC][2] = ""+setScore;
		lastHC++;
		/** bubble sort the entries by score, highest first */
		for(int i = 0; i<lastHC; i++){
			for(int a=0; a<(lastHC-1);a++){
				// Sorts highest score first. The strict less-than never swaps equal scores, so the
				// new entry, added last, ends up below any stored entry with the same score.
				// Example: 500, 300, 100 plus a new 350 sorts to 500, 350, 300, 100.
				if((Integer.parseInt(savedNewScore[a][2]))<(Integer.parseInt(savedNewScore[a+1][2]))){
					/** swap the two entries */
					String saved0 = savedNewScore[a+1][0];
					savedNewScore[a+1][0] = savedNewScore[a][0];
					
					savedNewScore[a][0] = saved0;
					
					String saved1 = savedNewScore[a+1][1];
					savedNewScore[a+1][1] = savedNewScore[a][1];
					savedNewScore[a][1] = saved1;
					
					String saved2 = savedNewScore[a+1][2];
					savedNewScore[a+1][2] = savedNewScore[a][2];
					savedNewScore[a][2] = saved2;
				}
			}
		}
		
		/** keep the best entries and store them*/
		for(int i=0;i<highscoreData.length;i++){
			highscoreData[i][0] = savedNewScore[i][0];
			highscoreData[i][1] = savedNewScore[i][1];
			highscoreData[i][2] = savedNewScore[i][2];
		}
		
		mRaftRMS.setHighscoreData(highscoreData);
		
		this.raftSettings[7]="1";
		
		/** initializes array and menues*/
		this.initArrays();
		this.initMenus();
	}
	
	private void initSaveHighscore(int score){
		
		/** stop the game*/
		if(game!=null){
			game.stop();
		}
		
		hasHighscore = false;
		signF = new Form (sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HIGHSCORE));
		signSI = new StringItem(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.SCORE),""+score);
		// The name field takes at most three characters.
		signTF = new TextField(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.GAMES_SIGN_TXT),"",3,TextField.ANY);
		
		signF.append(signSI);
		signF.append(signTF);
		signF.addCommand(okCommand);
		signF.setCommandListener(this);
		display.setCurrent(signF);
		// Puts the focus on the name field so the player can type at once.
		display.setCurrentItem(signTF);

	}

	
	public void requestSaveScore() {
		hasHighscore = false;
			// Uses the score that checkHighscore kept in setScore.
			initSaveHighscore(this.setScore);
	}
	
	/** show highscore table*/
	private void showHighscore(boolean i){
		highscoreMenu.updateTable(i);
		display.setCurrent(highscoreMenu);
	}


	/** stops the game*/
	public void stopGame() {
		
		game.stop();
		gameIsRunning=false;
		if(!game.gameOver){
			hasPausedGame = true;
		}
		this.initArrays();
		this.initMenus();
		
		display.setCurrent(mainMenu);
	}

	public void commandAction(
			Command com,
			Displayable dis) {
		
		/** exit page*/
		if(com == exitCommand && mainMenu.isShown()){
			destroyApp(true);
			notifyDestroyed();
		}
		/** when you click on back*/
		else if(com == backCommand){
			/** leave the running game or go back one menu */
			if(!mainMenu.isShown()){
				// Back from the game canvas leaves the game. A game that is not over can then be
				// resumed from the main menu.
				if(gameIsRunning){
					game.stop();
					gameIsRunning=false;
					if(!game.gameOver){
						hasPausedGame = true;
					}
					this.initArrays();
					this.initMenus();
					display.setCurrent(mainMenu);
				}
				else {
					if(languageMenu.isShown()){
						// Backing out of the language menu on the first run clears the stored
						// settings and exits.
						if(doFirstTimer){
							doFirstTimer=false;
							mRaftRMS.clearSettings();
							this.destroyApp(true);
							this.notifyDestroyed();
						} else {
							display.setCurrent(optionMenu);
						}
					}
					else if(optionMenu.isShown()){
						display.setCurrent(mainMenu);
					}
					else if(vibrationMenu.isShown()){
						display.setCurrent(optionMenu);
					}
					else if(this.highscoreMenu.isShown()){
						display.setCurrent(mainMenu);
					}
					else if (riverMenu.isShown()){
						display.setCurrent(mainMenu);
					}
					else if(gametypeMenu.isShown()){
						display.setCurrent(mainMenu);
					}
					else if(helpTextForm.isShown()){
						display.setCurrent(mainMenu);
					}
				}
			}
		}
		/** save the highscore and show the table*/
		else if(com == okCommand && signF.isShown()){
			// The table is saved and the canvas stopped, then showHighscore(true) shows the
			// updated table.
			saveHighscore();
			currentLevel = currentLevel +1; 
			game.stop();
			this.initArrays();
			this.initMenus();
			gameIsRunning=false;
			hasPausedGame = false;

			showHighscore(true);
		}
		/** select a item at main menu*/
		else if (com==this.mainMenu.SELECT_COMMAND && mainMenu.isShown()){
			// List positions follow array order because SEListObject appends labels in that order,
			// so the selected index picks the matching identifier. Ids not listed fall to default,
			// which exits.
			switch(mainMenuArray[this.mainMenu.getSelectedIndex()].getId()){
			/** exit game item */
			case SonyEricssonTextLabels.QUIT:
				this.destroyApp(true);
				this.notifyDestroyed();
				break;
			/** help item */
			case SonyEricssonTextLabels.HELP:
				showHelp();
				break;
			/** highscore item */
			case SonyEricssonTextLabels.HIGHSCORE:
				showHighscore(false);
				break;
			/** game type item */
			case SonyEricssonTextLabels.NEWGAME:
				display.setCurrent(gametypeMenu);
				break;
			/** options item */
			case SonyEricssonTextLabels.OPTIONS:
				display.setCurrent(optionMenu);
				break;
			/** resume item */
			case SonyEricssonTextLabels.RESUMEGAME:
				resumeGame();
				break;
			default:
				this.destroyApp(true);
				this.notifyDestroyed();
			}
		}
		else if(com == this.languageMenu.SELECT_COMMAND && languageMenu.isShown()){
			// The menus are rebuilt before the display changes, so the next screen already uses
			// the new language. The choice is then stored.
			sonyEricssonTextLabels.setCurrentLanguage(languageMenuArray[this.languageMenu.getSelectedIndex()].getId());
			this.initArrays();
			this.initMenus();
			
			mRaftRMS.storeSettings(sonyEricssonTextLabels.getCurrentLanguage(),sonyEricssonTextLabels,this);
			if(doFirstTimer){
				doFirstTimer=false;
				display.setCurrent(mainMenu);
			} else {
				display.setCurrent(optionMenu);
			}
		}
		else if(com == optionMenu.SELECT_COMMAND && optionMenu.isShown()){
			switch(optionMenuArray[this.optionMenu.getSelectedIndex()].getId()){
			/** language item */
			case SonyEricssonTextLabels.LANGUAGE:
				// Preselects the current language in the list.
				for(int i=0;i<languageMenuArray.length;i++){
					if(languageMenuArray[i].getId()==sonyEricssonTextLabels.getCurrentLanguage()){
						languageMenu.setSelectedIndex(i,true);
					}
				}
				display.setCurrent(languageMenu);
				break;
			/** sounds item */
			case SonyEricssonTextLabels.SOUND:
				break;
			/** vibration item */
			case SonyEricssonTextLabels.VIBRATION:
				display.setCurrent(vibrationMenu);
				break;
			default:
				this.destroyApp(true);
				this.notifyDestroyed();
			}
		}
		else if(com == vibrationMenu.SELECT_COMMAND && vibrationMenu.isShown()){
			switch(vibrationMenuArray[this.vibrationMenu.getSelectedIndex()].getId()){
			/** vibration is on: switch it off */
			case SonyEricssonTextLabels.VIBRATIONON:
				// The value returned by setVibration is kept in raftSettings[9]. The rebuilt menu
				// then shows the opposite item.
				raftSettings[9] = mRaftRMS.setVibration(0);
				vibration=0;
				this.initArrays();
				this.initMenus();
				display.setCurrent(vibrationMenu);
				break;
			/** vibration is off: switch it on */
			case SonyEricssonTextLabels.VIBRATIONOFF:
				raftSettings[9] = mRaftRMS.setVibration(100);
				vibration=100;
				this.initArrays();
				this.initMenus();
				display.setCurrent(vibrationMenu);
				break;
			default:
				this.destroyApp(true);
				this.notifyDestroyed();
			}
		}
		
		else if (com == riverMenu.SELECT_COMMAND && riverMenu.isShown()){
			/** start the selected river*/
			startGame(riverMenuArray[this.riverMenu.getSelectedIndex()].getId());
		}
		
		else if (com == gametypeMenu.SELECT_COMMAND && gametypeMenu.isShown()){
			/** check witch game mode is currently selected */
			switch(gametypeMenuArray[this.gametypeMenu.getSelectedIndex()].getId()){
			/** career mode */
			case SonyEricssonTextLabels.CAREER:
				careerMode = true;
				// Career starts at the stored level to play.
				currentLevel = levelPlaying;
				startGame(levelPlaying+SonyEricssonTextLabels.RIVER1);
				break;
			case SonyEricssonTextLabels.CONTINUECAREER:
				careerMode = true;
				currentLevel = levelUnlocked;
				startGame(levelUnlocked+SonyEricssonTextLabels.RIVER1);
				break;
			/** custom river */
			case SonyEricssonTextLabels.FREERIDE:
				// Free ride lets the player pick any listed river. With careerMode false,
				// unlockNextLevel leaves progress unchanged.
				careerMode = false;
				display.setCurrent(riverMenu);
				break;
			default:
				this.destroyApp(true);
				this.notifyDestroyed();
			}
		}
		
	}
	
	/** menu item with an id and a label*/
	private class SEItemIdentifier{
		
		/**
		 * intId is what the switches in commandAction test; stringLabel is what the list shows.
		 */
		private int intId;
		private String stringLabel;
		
		public SEItemIdentifier(){
			intId = 0;
			stringLabel = null;
		}
		
		public SEItemIdentifier(int id, String label){
			intId = id;
			stringLabel = label;
		}
		
		public void setId(int id){
			intId = id;
		}
		
		public void setLabel(String label){
			stringLabel = label;
		}
		
		public int getId(){
			return intId;
		}
		
		public String getLabel(){
			return stringLabel;
		}
		
	}
	
	
	/** implicit list built from menu items*/
	private static class SEListObject extends List{
		private final SEGameController controller;  
		
		public SEListObject(SEGameController c, int languageId, String name, SEItemIdentifier[] items){
			// An IMPLICIT list, so selecting an item sends SELECT_COMMAND to the listener.
			super(name,List.IMPLICIT);
			controller = c;
			
			/** append the labels of all items */
			for(int i=0; i<items.length; i++){
				// Labels are appended in array order, which keeps the list index equal to the
				// array index.
				append(items[i].getLabel(),null);
			}
			
		}
	}
}

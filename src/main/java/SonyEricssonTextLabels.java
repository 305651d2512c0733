/**
 * Holds UI strings for several languages in a table indexed by language and label number, and
 * tracks the current language. loadLanguages must run first: it sizes the table from the given
 * resource names and fills each language row through BsIoUtil, after which setCurrentLanguage and
 * getTextLabel check their arguments against the loaded sizes. The int constants are the label
 * indices callers pass to getTextLabel.
 */
public class SonyEricssonTextLabels {

	
/**
 * Language codes are positions in the array given to loadLanguages, so they match only if the
 * resources are listed in this order.
 */
public static final int	ENGLISH = 0,
							GERMAN = 1,
							SPANISH =2,
							FRENCH = 3,
							ITALIAN = 4,
							CHINESESIMPLIFIED= 5,
							CHINESETRADHK = 6,
							CHINESETRADTW = 7;
	/**
	 * Zero until loadLanguages runs, so setCurrentLanguage rejects every value before then.
	 */
	public int NUMBEROFAVAILABLELANGUAGES;
	
							
	
/**
 * Label values index a language row and must stay below NUMBEROFAVAILABLETEXTLABELS. Some names
 * share a slot and return the same string: OPTIONS and GAME_SETTINGS (70), CANCEL and
 * GUI_CANCEL_SK (56), GAMES_LOGIN_ERROR_HD and HEADER_AUTHFAIL (67).
 */
public static final int	//Menu Text Labels
						NEWGAME = 0,				
						RESUMEGAME = 1,
						HIGHSCORE = 2,
						OPTIONS = 70,
						HELP = 4,
						QUIT = 5,
						CAREER = 6,
						CONTINUECAREER = 7,
						FREERIDE = 8,
						LANGUAGE = 9,
						VIBRATION = 10,
						SOUND = 11,
						VIBRATIONON = 12,
						VIBRATIONOFF = 13,
						SOUNDON = 14,
						SOUNDOFF = 15,
						
						//GameText Labels
						NEW_SCORE = 16,
						MENU_GAMES_GAME_OVER_TXT = 17,
						LEVEL_COMP = 18,                   
						GAMES_NEWRIVERUNLOCKED_TXT = 19,     
						BACK = 20,                                                 
						PAUSE = 21,                        
						GAMES_READY_TXT = 22,                                     
						GAMES_GO_TXT = 23,                                        
						MENU_GAMES_SELECT_SK = 24,                                
						MENU_GAMES_DOWNLOAD_RIVER = 25,                           
						MENU_GAMES_ENTER_CODE = 26,                                                                         							
						//General Labels
                         
						MENU_GAMES_HIGHSCORES_TXT = 39,
						MENU_GAMES_SEND_TXT = 40,                                 
						CLEAR = 41,
						OK = 42,                                           
						MENU_GAMES_CLEAR_HIGHSCORES_TXT = 43, 
					      
						MENU_GAMES_CLEAR_ALL_HIGHSCORESQ_TXT = 44,
						YES = 45,  
						NO = 46,                                                  
						GAMES_HIGHSCORE_RESPONSE_TXT = 47,     
						GAMES_SEND_FAILED_TXT = 48,                               
						GAMES_SIGN_TXT = 49,                                      
						GAMES_LOGIN_TXT = 50,
						GAMES_LOGIN_MESSAGE_TXT = 51,                             
						GAMES_USERNAME_TXT = 52,
						GAMES_PASSWORD_TXT = 53,
						GAMES_LOGIN_HELP = 54, 
                                                   
						GAMES_LOGIN_ERROR_TXT = 55,
						CANCEL = 56,                                          
						GUI_CANCEL_SK	= 56,

						GAMES_SEND_HIGHSCORES_TXT = 57,                           
						GAMES_SENDING_HIGHSCORES_FUNDOWNLOAD_TXT = 58,        
						GAMES_SEND_CANCELLED_TXT = 59,  
                                                      
						GAMES_SEND_CANCELLED_DETAILS_TXT = 60,                    
						SUBMIT = 61,
						RESUMEGAME_TWO = 62,                                 
						SCORE = 63,
						LANGUAGENAME = 64,   
						HEADER_SENDOK = 65,                              
						HEADER_SENDFAIL = 66,                                     
						GAMES_LOGIN_ERROR_HD = 67,  
						HEADER_AUTHFAIL = 67,                  
                        
// River Labels
						RIVER1 = 27,
						RIVER2 = 28,
						RIVER3 = 29,
						RIVER4 = 30,
						RIVER5 = 31,
						RIVER6 = 32,
						RIVER7 = 33,
						RIVER8 = 34,
						RIVER9 = 35,
						RIVER10 = 36,
						RIVER11 = 37,
						RIVER12 = 38,
				
					GAME_CAREER_CONTINUE =68,                                 
					HELPTEXT_GAME_OLD =69,           
					GAME_SETTINGS = 70,                                           
					HELPTEXT_GAME =71,                                      
					HS_SIGN =72,                                
					HS_RIVER =73,                                             
					RIVER1_SHORT =74,
					RIVER2_SHORT =75,
					RIVER3_SHORT =76,
					RIVER4_SHORT =77,
					RIVER5_SHORT =78,
					RIVER6_SHORT =79,
					RIVER7_SHORT =80,
					RIVER8_SHORT =81,
					RIVER9_SHORT =82,
					RIVER10_SHORT =83,
					RIVER11_SHORT =84,
					RIVER12_SHORT =85,
					GAME_NAME =86,
					HS_LANG_CODE = 87,
					ROTATEVIEW = 88,
					LOADING = 89;
					
                    
/**
 * One more than the highest label index, 89; it sizes each row and bounds getTextLabel.
 */
private static final int NUMBEROFAVAILABLETEXTLABELS = 90; // UPDATE THIS NUM IF YOU ADD LABELS
private int CurrentLanguage = ENGLISH; //The default is english

private String[][] textLabels;
		

public void loadLanguages(String[] languageArray)
{
	NUMBEROFAVAILABLELANGUAGES = languageArray.length;
	textLabels = new String[languageArray.length][NUMBEROFAVAILABLETEXTLABELS];
	for(int i =0; i< languageArray.length;i++)
	{
		// Row i comes from resource "/" plus languageArray[i], read by BsIoUtil with UTF-8 and the
		// label count.
		textLabels[i]= BsIoUtil.getParsedLanguage("/"+languageArray[i],"UTF-8",NUMBEROFAVAILABLETEXTLABELS);
	}
}

public int getCurrentLanguage()
{
	return CurrentLanguage;
}

/**
 * Returns the previous language on success, or -1 with no change when newlanguage is outside
 * 0..NUMBEROFAVAILABLELANGUAGES-1; e.g. with three languages loaded, 3 returns -1.
 */
public int setCurrentLanguage (int newlanguage)
{
	int tmp = -1;
	if (newlanguage>=0 && newlanguage < NUMBEROFAVAILABLELANGUAGES)
	{
		tmp = CurrentLanguage;
		CurrentLanguage = newlanguage;
		
	}
	return tmp;
}

/**
 * Only LabelIndex is range-checked, giving null when out of range; Language must be a loaded row
 * or the array access throws. The language is passed in, not taken from CurrentLanguage.
 */
public String getTextLabel ( int Language, int LabelIndex )
{
	String label = null;
	if (LabelIndex>=0&&LabelIndex<NUMBEROFAVAILABLETEXTLABELS)
	{
		label = textLabels[Language][LabelIndex];
	}
	return label;
}

}

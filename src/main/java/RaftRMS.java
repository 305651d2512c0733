/*
 * Stores game settings and the high-score table in two MIDP record stores, "Settings" and
 * "Highscore". Settings is a fixed list of ten string records whose ids 1 to 10 match index + 1 of
 * the array that checkSettings returns. checkSettings creates them on first use, and
 * storeSettings, setLevelUnlocked, setVibration and setKey overwrite ids in place only when the
 * store already has records. Highscore holds one "a;b;c" record per row; setHighscoreData rewrites
 * it whole, and getHighscoreData creates five blank rows when it is empty. Every method catches
 * RecordStoreException and turns it into false, a default value, or nothing.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RaftRMS {
	
	/**
	 * Declared with a void return type, so Java treats it as an ordinary method and the class
	 * keeps its default constructor.
	 */
	public void RaftRMS(){
	}
	
	public static boolean storeSettings(int lang, SonyEricssonTextLabels seLabels, SEGameController parent) {
		
	
		 final int KEY_OFFSET_1 = 4;
		 final int KEY_OFFSET_2 = 5;
		
		 boolean success = false;
		 try {
		 
			 	  // Passing true creates an empty store if none exists; the writes below are then
			 	  // skipped, yet success still becomes true.
			 	  RecordStore rs = RecordStore.openRecordStore("Settings", true); // true mean createIfNotExist
			 	  
			 	  if( rs.getNumRecords() != 0 ) {
			 		  
				      String lang_s = new String( lang + "");
				      
				      String data = seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_LOGIN_MESSAGE_TXT );
				      String data2 = seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_LOGIN_HELP );
					  
					  // The same label texts go into the controller's settings array at 4 and 5
					  // and into records 5 and 6, following record id = index + 1.
					  parent.raftSettings[KEY_OFFSET_1] = data;
					  parent.raftSettings[KEY_OFFSET_2] = data2;
					  
					  rs.setRecord(1, lang_s.getBytes(), 0, lang_s .length());
					  
					  // Encoded as UTF-8 so non-ASCII labels survive; checkSettings decodes
					  // records 5 and 6 the same way.
					  byte[] bdata = data.getBytes("UTF-8");
					  rs.setRecord(5, bdata, 0, bdata.length);
					  
					  byte[] bdata2 = data2.getBytes("UTF-8");
					  rs.setRecord(6, bdata2, 0, bdata2.length);
			 	
			 	  }
			 	  
				  rs.closeRecordStore();
				  
				  success = true;
				  
		 } catch (RecordStoreFullException e) {
			 success = false;
		 } catch (RecordStoreNotFoundException e) {
			 success = false;
		 } catch (RecordStoreException e) {
			 success = false;
		 } catch (Exception e) {
			 success = false;
		 }
		 
		 return success;
	}
	
	public static boolean setLevelUnlocked(int levelUnlocked, int levelPlaying) {
		
		 boolean success = false;
		 try {
		 
			 	  RecordStore rs = RecordStore.openRecordStore("Settings", true); // true mean createIfNotExist
			 	  
			 	  if( rs.getNumRecords() != 0 ) {
		 
				      String level = new String( levelUnlocked + "");
				      // The unlocked level goes to record 2 and the level being played to record
				      // 9, which are indexes 1 and 8 in checkSettings.
				      rs.setRecord(2, level.getBytes(), 0, level.length());
				      
				      level = new String( levelPlaying + "");
				      rs.setRecord(9, level.getBytes(), 0, level.length());
				
			 	 } 
			 	  
				  rs.closeRecordStore();
				  
				  success = true;
				  
		 } catch (RecordStoreFullException e) {
			 success = false;
		 } catch (RecordStoreNotFoundException e) {
			 success = false;
		 } catch (RecordStoreException e) {
			 success = false;
		 }   
		 
		 return success;
	}
	
	/**
	 * Returns the text written to record 10, or "100" if the store was empty or a store error
	 * occurred.
	 */
	public static String setVibration(int vibrate) {
		 
		 String vibrationTime = "100"; // default value
		 
		 try {
		 
			 	  RecordStore rs = RecordStore.openRecordStore("Settings", true); // true mean createIfNotExist
			 	  
			 	  if( rs.getNumRecords() != 0 ) {
		 
				      vibrationTime = new String( vibrate + "");
				      rs.setRecord(10, vibrationTime.getBytes(), 0, vibrationTime.length());
				
			 	  } 
			 	  
				  rs.closeRecordStore();
				  
		 } catch (RecordStoreFullException e) {
			 return "100";
		 } catch (RecordStoreNotFoundException e) {
			 return "100";
		 } catch (RecordStoreException e) {
			 return "100";
		 }   
		 
		 return vibrationTime;
	}
	
	public static boolean setKey(String value, String infLogin, String infHelp, String extra) {
		
		 final int KEY_OFFSET_1 = 4;
		 final int KEY_OFFSET_2 = 5;
		
		 boolean success = false;
		 try {
		 
			 	  RecordStore rs = RecordStore.openRecordStore("Settings", true); // true mean createIfNotExist
			 	  
			 	  String extraS = "0";
			 	  
			 	  if( rs.getNumRecords() != 0 ) {
		 
					  // value goes to record 4 and extra to record 7 in the default encoding; the
					  // two info texts go to records 5 and 6 in UTF-8.
					  rs.setRecord(KEY_OFFSET_1, value.getBytes(), 0, value.length());
					  
					  byte[] bdata = infLogin.getBytes("UTF-8");
					  rs.setRecord(KEY_OFFSET_2, bdata , 0, bdata.length);
					  
					  byte[] bdata2 = infHelp.getBytes("UTF-8");
					  rs.setRecord(6, bdata2, 0, bdata2.length);
				
					  rs.setRecord(7, extra.getBytes(), 0, extra.length());
					  
					  // Record 8 is set to "0" here, and setHighscoreData sets it back to "1".
					  rs.setRecord(8, extraS.getBytes(), 0, extraS.length());
			 	 } 
			 	  
				  rs.closeRecordStore();
				  
				  success = true;
				  
		 } catch (RecordStoreFullException e) {
			 success = false;
		 } catch (RecordStoreNotFoundException e) {
			 success = false;
		 } catch (RecordStoreException e) {
			 success = false;
		 } catch (Exception e) {
			 success = false;
		 }
		 
		 return success;
	}
	
	public static String[] checkSettings(SonyEricssonTextLabels seLabels, int cheatMode) {
		
		 String[] defaultState = new String[10]; // Index + 1 => record id in RecordStore
		 
		 // These defaults are returned as they are on first run, and they fill any entry not yet
		 // read when an error cuts the read short.
		 defaultState[0] = "-1";
		 defaultState[1] = "0"; // level
		 defaultState[2] = "0";
		 defaultState[3] = " ";
		 defaultState[4] = seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_LOGIN_MESSAGE_TXT ); // default key
		 defaultState[5] = seLabels.getTextLabel(seLabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_LOGIN_HELP ); // default key
		 defaultState[6] = " ";
		 defaultState[7] = "1";
		 defaultState[8] = "3";
		 defaultState[9] = "100"; // default vibrate length
		 
		 // Cheat mode only changes the default level; when the store already has records, record 2
		 // replaces it.
		 if (cheatMode == 1) {
			 defaultState[1] = "11";
		 }
		 
		 try {
		 
			 	  RecordStore rs = RecordStore.openRecordStore("Settings", true); // true mean createIfNotExist
			 	  
			 	  // A new store hands out ids 1 to 10 in the order records are added, so the adds
			 	  // must stay in this order to keep id = index + 1.
			 	  if( rs.getNumRecords() == 0 ) {
			  		  
				      String check = "0";
				      rs.addRecord(check.getBytes(), 0, check.length());
				      
				      
				      check = defaultState[1].toString();
				      rs.addRecord(check.getBytes(), 0, check.length());
				      
				      check = defaultState[2].toString();
				      rs.addRecord(check.getBytes(), 0, check.length());
				      
				      check = defaultState[3].toString();
				      rs.addRecord(check.getBytes(), 0, check.length());
					  
				      check = defaultState[4].toString();
					  byte[] bdata = check.getBytes("UTF-8");
					  rs.addRecord(bdata, 0, bdata.length);
					  
					  check = defaultState[5].toString();
					  byte[] bdata2 = check.getBytes("UTF-8");
					  rs.addRecord(bdata2, 0, bdata2.length);
					  
					  check = defaultState[6].toString();
					  rs.addRecord(check.getBytes(), 0, check.length());
					  
					  check = defaultState[7].toString();
					  rs.addRecord(check.getBytes(), 0, check.length());
					  
					  check = defaultState[8].toString();
					  rs.addRecord(check.getBytes(), 0, check.length());
					  
					  check = defaultState[9].toString();
					  rs.addRecord(check.getBytes(), 0, check.length());
					
				  rs.closeRecordStore();
				  
				  // Set the defaults
				  return defaultState;
			 	  }
				  
				  
				  // Read appropriate data all in one rush... (KEEP ORDER)	
				  
				  byte[] tmpData = rs.getRecord(1); 
				  defaultState[0] = (new String( tmpData )).toString();
			      
				  tmpData = rs.getRecord(2); 
				  defaultState[1] = (new String( tmpData )).toString();
				  
				  tmpData = rs.getRecord(3); 
				  defaultState[2] = (new String( tmpData )).toString();
				  
				  tmpData = rs.getRecord(4); 
				  defaultState[3] = (new String( tmpData )).toString();
				  
				  tmpData = rs.getRecord(5); 
				  // Records 5 and 6 are decoded as UTF-8, matching how they are written; the
				  // others use the default encoding.
				  defaultState[4] = (new String( tmpData, "UTF-8" )).toString();
				  
				  tmpData = rs.getRecord(6); 
				  defaultState[5] = (new String( tmpData, "UTF-8" )).toString();
				  
				  tmpData = rs.getRecord(7); 
				  defaultState[6] = (new String( tmpData )).toString();
				  
				  tmpData = rs.getRecord(8); 
				  defaultState[7] = (new String( tmpData )).toString();
				  
				  tmpData = rs.getRecord(9); 
				  defaultState[8] = (new String( tmpData )).toString();
				  
				  tmpData = rs.getRecord(10); 
				  defaultState[9] = (new String( tmpData )).toString();
				  
				  rs.closeRecordStore();
		 
		 } catch (RecordStoreFullException e) {} catch (RecordStoreNotFoundException e) {} 
		 catch (RecordStoreException e) {} catch (Exception e) {
			 
		 }
		 
		 // After a caught exception, entries read before the failure hold stored values and the
		 // rest keep their defaults.
		 return defaultState;
	}
	

	public void setHighscoreData(String[][] hsData) {
		
		try{
			
		     // Deleting the whole store resets record ids, so the rows added below get ids 1 to n
		     // in array order, which getHighscoreData depends on.
		     RecordStore.deleteRecordStore("Highscore");
		     
			 RecordStore rs = RecordStore.openRecordStore("Highscore", true);
			 
			 // Each entry is stored as name;score;lines
			 String hsString;
			 byte[] bHsData;
			for(int i = 0; i < hsData.length; i++ ) {
				// Fields are joined with ';', so {"ABC","2","150"} becomes "ABC;2;150"; a field
				// that contains ';' would split wrongly when read back.
				hsString = "" + hsData[i][0] + ";" + hsData[i][1] + ";" + hsData[i][2];
				bHsData = hsString.getBytes("UTF-8");
			    rs.addRecord(bHsData, 0, bHsData.length);
				}
			
			rs.closeRecordStore();
			
	      	// Record 8 in Settings is the one setKey sets to "0".
	      	RecordStore rs2 = RecordStore.openRecordStore("Settings", true); // true mean createIfNotExist

	      	// Sending enabled again
		  	String stream = "1";
		    rs2.setRecord(8, stream.getBytes(), 0, stream.length());
		    
	    	rs2.closeRecordStore();
	    	
		} catch (RecordStoreFullException e) {} 
		catch (RecordStoreNotFoundException e) {} 
		catch (RecordStoreException e) {} 
		catch (Exception e) {}   			
		
	}
	
	public String[][] getHighscoreData() {
		
		byte[] tmpData;
		String hsString;
		String delimiter = ";";
		int firstDelim;
		int secondDelim;

		// Always five rows of three fields; a row not filled because of an error stays null.
		String[][] hsData = new String[5][3];
		
		try{
			 RecordStore rs = RecordStore.openRecordStore("Highscore", true);
		
			if( rs.getNumRecords() > 0 ) {
			
				// Get all records
				tmpData = rs.getRecord(1);
				// Once the store has records, ids 1 to 5 must all exist; a missing one throws
				// before any row is parsed, so every row comes back null.
				byte[] tmpData2 = rs.getRecord(2);
				byte[] tmpData3 = rs.getRecord(3);
				byte[] tmpData4 = rs.getRecord(4);
				byte[] tmpData5 = rs.getRecord(5);
				
				// Get 1
				
				hsString = (new String( tmpData, "UTF-8" )) ; 
				
				// Splits at the first and second ';': "ABC;2;150" gives firstDelim 3 and
				// secondDelim 5, and fields "ABC", "2" and "150".
				firstDelim = hsString.indexOf(delimiter);
				hsData[0][0] = hsString.substring(0, firstDelim);
				
				secondDelim = hsString.indexOf(delimiter, firstDelim + 1);
				hsData[0][1] = hsString.substring(firstDelim + 1, secondDelim);
				
				hsData[0][2] = hsString.substring(secondDelim + 1, hsString.length());
			
				
				// Get 2
		
				hsString = (new String( tmpData2, "UTF-8" )) ; 
				
				firstDelim = hsString.indexOf(delimiter);
				hsData[1][0] = hsString.substring(0, firstDelim);
				
				secondDelim = hsString.indexOf(delimiter, firstDelim + 1);
				hsData[1][1] = hsString.substring(firstDelim + 1, secondDelim);
				
				hsData[1][2] = hsString.substring(secondDelim + 1, hsString.length());
				
				
				// Get 3
				
				hsString = (new String( tmpData3, "UTF-8" )) ; 
				
				firstDelim = hsString.indexOf(delimiter);
				hsData[2][0] = hsString.substring(0, firstDelim);
				
				secondDelim = hsString.indexOf(delimiter, firstDelim + 1);
				hsData[2][1] = hsString.substring(firstDelim + 1, secondDelim);
				
				hsData[2][2] = hsString.substring(secondDelim + 1, hsString.length());
				
				
				// Get 4
				
				hsString = (new String( tmpData4, "UTF-8" )) ; 
				
				firstDelim = hsString.indexOf(delimiter);
				hsData[3][0] = hsString.substring(0, firstDelim);
				
				secondDelim = hsString.indexOf(delimiter, firstDelim + 1);
				hsData[3][1] = hsString.substring(firstDelim + 1, secondDelim);
				
				hsData[3][2] = hsString.substring(secondDelim + 1, hsString.length());
				
				
				// Get 5
				
				hsString = (new String( tmpData5, "UTF-8" )) ; 
				
				firstDelim = hsString.indexOf(delimiter);
				hsData[4][0] = hsString.substring(0, firstDelim);
				
				secondDelim = hsString.indexOf(delimiter, firstDelim + 1);
				hsData[4][1] = hsString.substring(firstDelim + 1, secondDelim);
				
				hsData[4][2] = hsString.substring(secondDelim + 1, hsString.length());
				
				
				
			} else { // Means there is no entries yet.
				
			      	// Write 5 entreis
				
	   			byte[] bHsData = "   ;0;0".getBytes("UTF-8");
				// Writes one blank record per row of hsData; the returned rows use score "000",
				// which parses to 0 just like the stored "0".
				for(int i = 0; i < hsData.length; i++ ) 
				  rs.addRecord(bHsData, 0, bHsData.length);

		    
				hsData = new String[][] {{ "   ", "0", "000" }, { "   ", "0", "000" }, { "   ", "0", "000" }
												   , { "   ", "0", "000" }, { "   ", "0", "000" }};
			}
			
    			
			rs.closeRecordStore();
			
		} catch (RecordStoreFullException e) {} catch (RecordStoreNotFoundException e) {} 
		  catch (RecordStoreException e) {} catch (Exception e) {} 
		
		return hsData;
	}
	
	/**
	 * The next getHighscoreData call recreates five blank rows; a store that does not exist is
	 * ignored.
	 */
	public static void clearHighscore() {
			
		try{
	     RecordStore.deleteRecordStore("Highscore");
	    } catch (RecordStoreNotFoundException e) {} 
	      catch (RecordStoreException e) {}
	}
	
	/**
	 * The next checkSettings call recreates the ten default records.
	 */
	public static void clearSettings() {
		try{
		     RecordStore.deleteRecordStore("Settings");
		} catch (RecordStoreNotFoundException e) {} 
		  catch (RecordStoreException e) {}
	}


}

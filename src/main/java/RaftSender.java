/*
 * Posts a score string to a server on a background thread and reports the result to a
 * HighScoreRecords object. start runs run on a new thread, and run calls send, which writes sbs as
 * one POST and reads the whole reply. send leaves the HTTP status in responsecode and leaves conn
 * open for run to close. Unless stop was called, run then parses the reply on status 200 and calls
 * one of the HSR result methods.
 */
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class RaftSender implements Runnable {

	private HttpConnection conn;
	private DataOutputStream dos;
	private String pAdress;
	private String sbs;
	private String enc;
	private HighScoreRecords HSR;
	private int responsecode;
	
	/**
	 * Checked after each blocking step; once set, run makes no HSR callback.
	 */
	private boolean isCancelled = false;
	
	public RaftSender(String sbs,String pAdress, HighScoreRecords HSR,String Encoding)
	{
		this.pAdress = pAdress;
		this.sbs = sbs;
		this.HSR = HSR;
		this.enc = Encoding;
	}
		
public void stop()	{
	isCancelled = true;
}

/**
 * Starts the sender thread.
 */
public void start(){
	new Thread(this).start();
	isCancelled = false;
}
	
public void run()
{
		try{
			// Preset so that a failed connect or write, which never reaches getResponseCode, ends
			// in the default branch; e.g. an unreachable host makes send return null with the code
			// still 500, giving initSendFailed.
			responsecode = 500;
			String answer = this.send();
			// send never closes conn, so it is closed here once the reply has been read.
			try { if (conn != null) conn.close(); } catch (Exception e) {}

			
			if (!isCancelled){				
			switch(responsecode) {		
                case 200: { //everything was ok
                                        if (answer != null)
                                        {
                                        int index;
                                        
                                        //Parsing the response to get our return values
                                        index = answer.indexOf("pos=");
                                        index = answer.indexOf("=",index)+1;
                                        String position = answer.substring(index, answer.indexOf((char)0x0C,index));
                                        position = new String (position.getBytes("UTF-8"),"UTF-8");
                                        
                                        index = answer.indexOf("d=");
                                        index = answer.indexOf("=",index)+1;
                                        String httpd = answer.substring(index, answer.indexOf((char)0x0C,index));
                                        httpd = new String (httpd.getBytes("UTF-8"),"UTF-8");
                                        
                                        index = answer.indexOf("srl=");
                                        index = answer.indexOf("=",index)+1;
                                        String serial = answer.substring(index, answer.indexOf((char)0x0C,index));
                                        serial = new String (serial.getBytes("UTF-8"),"UTF-8");
                                        
                                        index = answer.indexOf("infLogin=");
                                        index = answer.indexOf("=",index)+1;
                                        String infLogin = answer.substring(index, answer.indexOf((char)0x0C,index));
                                        infLogin = new String (infLogin.getBytes("UTF-8"),"UTF-8");
                                        
                                        index = answer.indexOf("infHelp=");
                                        index = answer.indexOf("=",index)+1;
                                        String infHelp = answer.substring(index, answer.indexOf((char)0x0C,index));
                                        infHelp = new String (infHelp.getBytes("UTF-8"),"UTF-8");
                                        
                                   
                                        
                                        HSR.initSendSuccess(serial, position, httpd,infLogin,infHelp);
                                        }
                                        else HSR.initSendFailed();
                                        break;
                        }
                case 401: {
                                        HSR.initAuthError();
                                        break;
                        }
                
                default:{
                	HSR.initSendFailed();
                	break;
                }	
		}
		}
		} 
		catch(Exception e){}

}
	
/**
 * Returns the decoded reply, or null after a connect or write failure, a read failure or
 * cancellation; responsecode changes only once the server's status has been read.
 */
public String send() { 
		
		OutputStream os = null;
		String response = null;

try {
			
conn = (HttpConnection)Connector.open(this.pAdress);
conn.setRequestMethod(HttpConnection.POST);
conn.setRequestProperty("Content-Type","text/plain");
conn.setRequestProperty("User-Agent",System.getProperty("microedition.platform"));
conn.setRequestProperty("Content-Language", this.enc);
os = conn.openOutputStream();
dos = new DataOutputStream(os);
// writeUTF sends a two-byte length followed by modified UTF-8 bytes, so the server receives a
// length-prefixed string rather than bare text.
dos.writeUTF(new String(sbs.getBytes("UTF-8"),"UTF-8"));
// Closing the data stream finishes the request body before the status is requested.
dos.close();
dos = null;
}
catch (Exception e) { //Failed in Connecting to server

	if (isCancelled) 
		return null;
	
	try{
		if (os!=null)
			  os.close();
	} catch(Exception f)
	{e.printStackTrace();}
	
	if (isCancelled) 
		return null;
	
	return null;
}
		
	/*Get reply from server*/
	if (isCancelled) 
		return null;
InputStream is = null;
try{
	
	// Stored before the body is read, so run still sees the status if reading the body fails.
	responsecode = conn.getResponseCode();
	is = conn.openInputStream();
    int ch;
    // Bytes go into a fixed 10240-byte buffer; a longer body throws
    // ArrayIndexOutOfBoundsException, the catch returns the still-null response, and run treats
    // that 200 as a failure.
    byte[] buf = new byte[10*1024];
    int index = 0;
    StringBuffer result = new StringBuffer();
    while( ( ch = is.read() ) != -1 ) {

          buf[index++]=(byte)ch;
    }
    is.close();
    // Only the bytes actually read are copied, so the UTF-8 decode sees no trailing zeros.
    byte[] ut = new byte[index];
    
    for (int i = 0; i<index;i++)
    	ut[i]=buf[i];
    
    response = new String(ut,"UTF-8");
    
}
catch (Exception e) {
	try { if (is != null) is.close(); } catch (Exception f) {}
	if (isCancelled) 
		return null;
	
	return response;

}



return response;
}

}

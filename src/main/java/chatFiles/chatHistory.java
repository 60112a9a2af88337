/*
 * Keeps a chat log as a UTF-8 text file at <path> under the shared Pictures folder, appending
 * messages and reading the whole file back as one string.
 */
package chatFiles;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class chatHistory {
	private File file;
	private String path;

	
	public chatHistory(String path) {
		this.path=path;
		this.file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+path);
	}
	/**
	 * Appends the message bytes as they are, with no separator; the file is created if missing,
	 * but its folder is not.
	 */
	public void write(String msg){
		try {
			FileOutputStream fos =new FileOutputStream(file,true);
			DataOutputStream dos=new DataOutputStream(fos);
			 try {
				dos.write(msg.getBytes(StandardCharsets.UTF_8));
					dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Joins the lines without their line breaks; a missing file gives an empty string.
	 */
	public String read(){
		FileInputStream fis;
		String text = "";
		try {
			fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
			try {
				String line;
				 while ((line = reader.readLine()) != null) {
                 	text+=line;
                 }
				reader.close();
	                 
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return text;
	}
}

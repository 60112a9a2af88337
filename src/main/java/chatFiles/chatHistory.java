package chatFiles;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class chatHistory {
	private File file;
	private String path;

	
	public chatHistory(String path) {
		this.path=path;
		this.file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+path);
	}
	public void write(String msg){
		try {
			FileOutputStream fos =new FileOutputStream(file,true);
			DataOutputStream dos=new DataOutputStream(fos);
			 try {
				dos.writeBytes(msg);
					dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
	}
	public String read(){
		FileInputStream fis;
		String str1 = "";
		try {
			fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			try {
				String str;
				 while ((str = dis.readLine()) != null) {
                 	str1+=str;
                 }
	                 
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return str1;
	}
}

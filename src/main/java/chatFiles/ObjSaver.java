package chatFiles;

import android.content.Context;
import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ObjSaver {
	private String path;
	private ObjectInputStream  is;
	private ObjectOutputStream os ;
	private FileOutputStream fos ;
	private FileInputStream fis ;
	private File file;
	private final Context c;
	public ObjSaver(Context c, String path, String fileName) {
		this.path=path;
		this.c=c;
		// create new folder
		File folders=new File(Environment.getExternalStorageDirectory()+File.separator+"Qiks"+File.separator+path);
		if(!folders.exists()){
			folders=new File(Environment.getExternalStorageDirectory()+File.separator+"Qiks"+File.separator+path);
			folders.mkdirs();
		}
		
		// fetch file
		file=new File(Environment.getExternalStorageDirectory()+File.separator+"Qiks"+File.separator+path+File.separator+fileName);
		
	}
	
	public void save(ArrayList<Object> o){
		try {
			fos=new FileOutputStream(file);
			os=new ObjectOutputStream(fos);
			
			for(int i=0;i<o.size();i++){
			// save object
			os.writeObject(o.get(i));
			}
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public ArrayList<Object> read(){
		Object obj = null;

		// read it back
		ArrayList<Object> chats=new ArrayList<Object>();
		try {
			fis=new FileInputStream(file);
			is = new ObjectInputStream(fis);
			while (true) {
			try {
				obj = is.readObject();
				chats.add(obj);
			} catch (EOFException ex) {
				System.out.println("EOF reached");
				break;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			
		}
		is.close();
		}catch (FileNotFoundException e1) {
		} catch (IOException e2) {
		}

		return chats;
	}
	
}

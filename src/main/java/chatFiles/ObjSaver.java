/*
 * Stores a list of objects with Java serialization in one file under Qiks/<path> on external
 * storage and reads them back in the same order. save() overwrites the file, writing each element
 * as its own object in one stream. read() keeps reading objects until the stream ends and resolves
 * only the classes listed in SAVED_TYPES. Both methods log I/O errors instead of throwing them.
 */
package chatFiles;

import android.content.Context;
import android.os.Environment;

import com.app.soorya_lp.qiks.helpers.DefaultConnections;
import com.app.soorya_lp.qiks.helpers.Device;
import com.app.soorya_lp.qiks.helpers.GroupChat;
import com.app.soorya_lp.qiks.helpers.dev_info;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.app.soorya_lp.qiks.msgSaving.SaveMsgObj;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObjSaver {
	// The files lie on shared storage: only the types the app saves are read back from them.
	private static final List<Class<?>> SAVED_TYPES = Arrays.<Class<?>>asList(dev_info.class, DefaultConnections.class,
			SaveMsgObj.class, MsgObject.class, GroupChat.class, Device.class, ArrayList.class, Boolean.class, Double.class, Number.class);
	private String path;
	private ObjectInputStream  is;
	private ObjectOutputStream os ;
	private FileOutputStream fos ;
	private FileInputStream fis ;
	private File file;
	private final Context c;
	/**
	 * Creates the folder chain if needed; the file itself is only created by save().
	 */
	public ObjSaver(Context c, String path, String fileName) {
		this.path=path;
		this.c=c;
		// create new folder
		File folders=new File(Environment.getExternalStorageDirectory()+File.separator+"Qiks"+File.separator+path);
		if(!folders.exists()){
			folders.mkdirs();
		}
		
		// fetch file
		file=new File(Environment.getExternalStorageDirectory()+File.separator+"Qiks"+File.separator+path+File.separator+fileName);
		
	}
	
	/**
	 * Each call starts a new file, so earlier contents are lost; an empty list still writes the
	 * stream header.
	 */
	public void save(ArrayList<Object> o){
		try {
			fos=new FileOutputStream(file);
			os=new ObjectOutputStream(fos);
			
			for(int i=0;i<o.size();i++){
			// save object
			os.writeObject(o.get(i));
			}
			// Closing the object stream also closes fos; the close in finally covers a write that
			// failed first.
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(fos);
		}
	}
	public ArrayList<Object> read(){
		Object obj = null;

		// read it back
		ArrayList<Object> objects=new ArrayList<Object>();
		// A missing file or a bad stream header ends here and gives an empty list.
		try {
			fis=new FileInputStream(file);
			is = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> type = super.resolveClass(desc);
					if (!SAVED_TYPES.contains(type))
						throw new InvalidClassException(desc.getName(), "not a saved type");
					return type;
				}
			};
			// Reads until end of file. A class that cannot be found is logged and reading goes on,
			// while any other I/O error, including a refused class, stops reading and keeps the
			// objects read so far.
			while (true) {
			try {
				obj = is.readObject();
				objects.add(obj);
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
		} finally {
			close(fis);
		}

		return objects;
	}

	private static void close(Closeable stream) {
		try {
			if (stream != null) stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}

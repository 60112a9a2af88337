/*
 * Accepts TCP connections on a port and hands each to a ServerManager running on its own thread.
 * The manager reads the connection until it ends or a header of size, name and message separated
 * by Sep shows up; a header means a file upload, which is saved under a type-based folder in
 * external storage while progress is reported. Other input is parsed as a JSON MessageObject: text
 * messages get the main listener's returned string written back, and any other type is a file
 * request whose socket stays open until the listener answers through FileRequestAcceptedListener.
 */
package server_client;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Server {
	
	Socket sock;
	int port;
	public interface ServerListener{
		public String onMsgReceived(String msg,String fileName, ServerManager serverManager);
		public String onFileRequestReceived(String msg,List<String> names,FileRequestAcceptedListener fileRequestAcceptedListener);
	}

	public interface ProgressListener{
		public void onProgressReceived(int progressPercent);
		public void onErrorOccurred(String msg);
	}

	public interface FileRequestAcceptedListener {
		public void onFileRequestAccepted(Boolean isAccepted);
	}
	/**
	 * Both are cast to ServerListener in ServerManager.run, so an object that does not implement
	 * it ends that connection's thread with a ClassCastException.
	 */
	Object extraListener = null, listener;
	private static HashMap<String,MessageObject> connectedIps = new HashMap<>();
	public String response;
	public HashMap<String,ServerManager> messagesListeners = new HashMap<>();
	/**
	 * A file upload starts with "size Sep name Sep message Sep" followed by the raw file bytes.
	 */
	public static String Sep = ">r>n";
	Handler handler;
	public Server(Object listener, int port) throws IOException {
		this.listener = listener;
		this.port = port;
		handler = main.handler;
	}
	
	/**
	 * Blocks the calling thread in the accept loop; if opening the port or accepting fails, the
	 * exception is printed and listening stops.
	 */
	public void listenForMsg() {
		System.out.println("listening for message");
		
		try {
			 ServerSocket serverSock = new ServerSocket(port);
			 while(true){
				 sock = serverSock.accept();
				 // extraListener is read at accept time, so AddListener only affects connections
				 // accepted after it is called.
				 new Thread(new ServerManager(sock,listener,extraListener)).start();

			 }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Replaces any earlier extra listener; one is kept at a time.
     */
    public void AddListener(Object listener){
        extraListener = listener;
    }

	

	
	/**
	 * Handles one accepted connection, from reading the request to replying or storing an uploaded
	 * file.
	 */
	public class ServerManager implements Runnable{
		
		private Socket sock;
		Object listener, extraListener = null;
		DataOutputStream dos;
        BufferedInputStream dis;
		Boolean file = false;
		private Long start_time;
		String[] seq = null;
		public int speed;
		private ProgressListener progressListener;
		private File f;
		/**
		 * progress and error are kept so setProgressListener can replay them to a listener
		 * attached after the transfer has moved on.
		 */
		int progress = 0;
		private String error=null;
		private ServerManager serverManager;

		public ServerManager(Socket sock, Object listener, Object extraListener) {
			this.listener = listener;
            this.extraListener = extraListener;
            this.sock = sock;
			serverManager = this;
		}
		/**
		 * Reports the current progress, and any stored error, right away, so a listener attached
		 * mid-transfer or after a failure catches up.
		 */
		public void setProgressListener(ProgressListener progressListener){
			this.progressListener = progressListener;
			progressListener.onProgressReceived(progress);
			if(error!=null)
				progressListener.onErrorOccurred(error);
		}

		public File getFile(){
			return f;
		}

		@Override
		public void run() {
				// True while a file request waits for the listener's answer; the finally block
				// then leaves the socket open for the callback to close.
				boolean answerPending = false;
				try {
					dis = new BufferedInputStream(sock.getInputStream());
					int bytesRead = 0;
					String msg ="";
					ByteArrayOutputStream received = new ByteArrayOutputStream();
					byte[] b;
					// Each pass fills a 5 KB block, appends it to received and decodes everything
					// so far; the loop ends at end of stream or as soon as a file header is found.
					do {
						byte[] data = new byte[5*1024];
						int offset = 0;
						// Stops once 5120 bytes are gathered or read returns -1; after a full
						// block bytesRead is still positive, so the outer loop goes on.
						while (offset < data.length
								&& (bytesRead = dis.read(data, offset, data.length - offset)) != -1) {
							offset += bytesRead;
						}
						b = Arrays.copyOfRange(data, 0, offset);
						// decoded whole, so a character split between two reads stays one
						received.write(b, 0, b.length);
						msg = received.toString("UTF-8");
						// a file transfer starts with: size, name and message, each followed by Sep
						if(msg.contains(Sep)){
							seq = msg.split(Sep);
							// A header needs at least size, name and message. For example
							// "1200>r>nphoto.jpg>r>nhi>r>n" followed by data splits into at least
							// three pieces.
							if(seq.length>2){
								file = true;
								break;
							}
						}

					} while (bytesRead > 0);
					// Reaching here means the whole stream up to its end was taken as one message.
					if(!file){
						sock.shutdownInput();
						System.out.println("msg encypter="+ msg);
                        // A null result means the text was not valid JSON; the output is then shut
                        // down with no reply.
                        final MessageObject msgObj = getParsedMessage(msg);
                        if(msgObj!=null) {
                            ServerListener serverListener = (ServerListener) listener;
                            ServerListener extraServerListener = null;
                            if (extraListener != null) {
                                extraServerListener = (ServerListener) extraListener;
                            }
                            // Any type other than TXT_MESSAGE is handled as a file request.
                            if(msgObj.type.equals(TYPES.TXT_MESSAGE)) {

                                System.out.println(" received server" + msgObj.message);
                                // Only the main listener's return value is sent back; the extra
                                // listener's return is ignored.
                                String response = serverListener.onMsgReceived(msgObj.message, null, this);
                                if (extraServerListener != null)
                                    extraServerListener.onMsgReceived(msgObj.message, null, this);
                                dos = new DataOutputStream(sock.getOutputStream());
                                Log.e("server","sending response"+response);
                                dos.write(response.getBytes("UTF-8"));
                                dos.flush();
                                // Shutting down output marks the end of the reply for the client.
                                sock.shutdownOutput();

                            }else {
                                System.out.println("File Request");

                                // May be called later from another thread; on acceptance it sends
                                // msgObj.id, on refusal only shuts down output, and in both cases
                                // closes the socket itself.
                                FileRequestAcceptedListener fileRequestAcceptedListener = new FileRequestAcceptedListener() {
                                    @Override
                                    public void onFileRequestAccepted(Boolean isAccepted) {
                                        if (isAccepted) {
                                            System.out.println(" received server" + msgObj.message);
                                            try {
                                                dos = new DataOutputStream(sock.getOutputStream());
                                                Log.e("server", "sending response" + response);
                                                // writeBytes sends only the low byte of each char,
                                                // so the id must be single-byte text to arrive
                                                // intact.
                                                dos.writeBytes(msgObj.id);
                                                dos.flush();
                                                sock.shutdownOutput();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                sock.shutdownOutput();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        try {
                                            sock.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };


                                // Set before the listener is called so the finally block leaves
                                // the socket open for the callback.
                                answerPending = true;
                                serverListener.onFileRequestReceived(msgObj.message, msgObj.files, fileRequestAcceptedListener);
                            }
                        }else{
                            sock.shutdownOutput();
                        }
					}
			        if(file){
                        start_time = System.currentTimeMillis();
			        	// Replacing "/" keeps the name a single path segment inside the chosen
			        	// folder, e.g. "a/b.jpg" becomes "a-b.jpg".
			        	String fileName = seq[1];
			        	if(fileName.contains("/"))
			        		fileName = fileName.replace("/","-");
			        	ServerListener serverListener = (ServerListener) listener;

			        	// A non-numeric size throws NumberFormatException, caught by the outer
			        	// catch and stored as the error.
			        	Long fileSize = Long.parseLong(seq[0]);

						FileOutputStream fos = null;
						try {
							f = getFileAtAppDir(fileName);

							// An existing file with the same name is replaced.
							if(f.exists()){
								f.delete();
							}

							// Listeners learn the target path before any data is written, so they
							// can attach a ProgressListener through this manager; the main
							// listener is called first, then the extra one.
							serverListener.onMsgReceived(seq[2],f.getPath(),this);
                            if(extraListener!=null){
                                serverListener = (ServerListener) extraListener;
                                serverListener.onMsgReceived(seq[2],f.getPath(),this);
                            }else
                                Log.e("Obj","Obj   null"+f.getPath());

                            fos = new FileOutputStream(f,false);
							int buffer = 5*1024;
							// Header length in UTF-8 bytes; bytes of b past it are file data that
							// came in the same block. "1200>r>nphoto.jpg>r>nhi>r>n" is 27 bytes,
							// so a 1227-byte b yields 1200 file bytes and progress 100.
							int seekPos = (seq[0]+Sep+seq[1]+Sep+seq[2]+Sep).getBytes("UTF-8").length;
							Long total_read = 0l;
							// file bytes that arrived together with the header
							if(seekPos<b.length){
								b =  Arrays.copyOfRange(b, seekPos, b.length);
								fos.write(b);
								fos.flush();
								total_read+=b.length;
								// Integer percent, rounded down: 600 of 1200 bytes gives 50.
								progress = (int)(100f* (total_read / (float)fileSize));
								if(progressListener!=null)
									progressListener.onProgressReceived(progress);
							}
							b = new byte[buffer];
							// Reads until the sender closes, not until fileSize bytes, so any
							// extra bytes are written as well.
							while ((bytesRead = dis.read(b, 0, buffer)) >0) {
								fos.write(b, 0, bytesRead);
								fos.flush();
								total_read+=bytesRead;
								float now = (System.currentTimeMillis() - start_time);
								// Bytes per millisecond times 1000/1024 gives KB per second:
								// 2,048,000 bytes in 1000 ms gives 2000. Within the first
								// millisecond now is 0, the float division gives Infinity and
								// speed becomes Integer.MAX_VALUE.
								speed = (int) ((total_read/now)*(1000f/1024));
								progress = (int)(100f* (total_read / (float)fileSize));
								if(progressListener!=null)
									progressListener.onProgressReceived(progress);
							}
							System.out.println("total read="+total_read+" filesize="+fileSize);
							// Only a short transfer is flagged; the error is also stored for
							// listeners attached later.
							if(fileSize>total_read){
								error = "File Read Problem";
								if(progressListener!=null){
									progressListener.onErrorOccurred("File Read Problem");
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							error = e.getMessage();
							if(progressListener!=null) {
								progressListener.onErrorOccurred(e.getMessage());
							}
						} finally {
							if(fos!=null)
								fos.close();
						}
			        }
				}  catch (IOException | NumberFormatException e) {
                    error = e.getMessage();
                    if(progressListener!=null) {
                        progressListener.onErrorOccurred(e.getMessage());
                    }
				} finally {
					// Every path closes the socket here except a pending file request, whose
					// callback closes it.
					if(!answerPending) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		}

        /**
         * Returns null instead of throwing for malformed JSON, since Gson's syntax errors extend
         * JsonParseException.
         */
        private MessageObject getParsedMessage(String msg) {
			MessageObject object;
            try {
				object = new Gson().fromJson(msg, MessageObject.class);
			}catch (NullPointerException n){
				Log.e("SERVER", "null data at get parsed");
				object = null;
			}catch (JsonParseException j){
				Log.e("SERVER", "malformed data at get parsed");
				object = null;
			}
            return object;
        }

        /**
         * Picks a subfolder of "Qiks" in external storage by the lowercased suffix of the name,
         * creating it when absent; unmatched names go to Files. For example "Clip.MP4" lands in
         * Videos under its original case. The suffix is matched without a dot, so any name ending
         * in "pdf" goes to PDFs, and a failed mkdirs surfaces later as FileNotFoundException in
         * run.
         */
        private File getFileAtAppDir(String fileName) {
			File file;
			String name = fileName.toLowerCase();
			if (name.endsWith("jpg") || name.endsWith("jpeg") || name.endsWith("png") || name.endsWith("gif")) {

				if (!new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Images").exists())
					new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Images").mkdirs();
				file = new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Images" + File.separator + fileName);

			} else if (name.endsWith("mp4") || name.endsWith("avi") || name.endsWith("3gp") || name.endsWith("flv")) {

				if (!new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Videos").exists())
					new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Videos").mkdirs();
				file = new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Videos" + File.separator + fileName);

			} else if (name.endsWith("m4a") || name.endsWith("mp3") || name.endsWith("wav") || name.endsWith("webm")) {

				if (!new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Music").exists())
					new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Music").mkdirs();
				file = new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Music" + File.separator + fileName);

			} else if (name.endsWith("docs") || name.endsWith("docx") || name.endsWith("xls") || name.endsWith("pptx") || name.endsWith("pptx") || name.endsWith("ppt") || name.endsWith("txt")) {

				if (!new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Documents").exists())
					new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Documents").mkdirs();
				file = new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Documents" + File.separator + fileName);

			} else if (name.endsWith("pdf")) {

				if (!new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "PDFs").exists())
					new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "PDFs").mkdirs();
				file = new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "PDFs" + File.separator + fileName);

			} else {

				if (!new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Files").exists())
					new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Files").mkdirs();
				file = new File(Environment.getExternalStorageDirectory() + File.separator + "Qiks" + File.separator + "Files" + File.separator + fileName);

			}
			return file;
		}
		

	}
}

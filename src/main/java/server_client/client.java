/*
 * Sends chat messages and file attachments to a server, opening a new TCP socket for each message
 * or file. A text message is serialized with Gson and written to the server. The output side is
 * then shut down and the whole reply is read. Unless isPrivate is set, the reply is passed on as
 * JSON holding "response" and "message", either to the owner's listener or to the caller cast to
 * ClientListener. A file message first sends a FILE_MESSAGE with a random id through a second
 * client; when the reply's "response" equals that id, each attachment is streamed by an Uploader
 * on a one-thread executor, each with its own ClientManager tracking progress, speed and error.
 */
package server_client;

import android.os.Handler;
import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;
import com.app.soorya_lp.qiks.msgSaving.MsgObject;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class client {
    /**
     * Cast to ClientListener when the owner has no listener and by every Uploader when not
     * private, so in those paths it must implement that interface or a ClassCastException is
     * thrown.
     */
    Object caller;
    String ip;
    Handler handler;
    public static HashMap<String,ClientManager> messagesListeners = new HashMap<>();
    /**
     * When true, reply callbacks, the pre-upload callback and progress updates are skipped; upload
     * errors still reach a progress listener.
     */
    public Boolean isPrivate = false;
    public ClientListener listener;
    /**
     * Only stores the target; no socket is opened here, each send opens its own.
     */
    public client(Object caller, String ip,int port){
        this.caller = caller;
        this.ip = ip;
        this.port = port;
        this.handler = main.handler;
    }
    public interface ProgressListener{
        void onProgressReceived(int percent);
        void onErrorOccurred(String err);
    }
    public interface ClientListener{
        void onServerResponseReceived(String response,String filePath,ClientManager manager);
    }
    /**
     * Holds the state of one send: progress as a percentage, speed and the last upload error. ip,
     * port, caller and isPrivate come from the enclosing client, and listener comes from owner.
     */
    public class ClientManager{
        private int progress = 0;
        public int speed = 0;
        private String error = null;
        private client owner;
        private ProgressListener progressListener;
        private ClientManager manager;

        public ClientManager(client owner){
            this.owner = owner;
            manager = this;
        }

        /**
         * Replays the current progress at once, and any stored error, so a listener attached after
         * the upload started or failed still learns the state.
         */
        public void setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            if(progressListener!=null) {
                progressListener.onProgressReceived(progress);
                if(error!=null){
                    progressListener.onErrorOccurred(error);
                }
            }
        }

        /**
         * With attachments, this returns once the id message's reply is handled, and the uploads
         * run later on the executor thread; without, the text is sent and its reply delivered
         * before returning. attachments is only read when containsAttachment is true, while
         * containsAttachment is unboxed and must not be null.
         */
        public void sendMsg(final String msg, final Boolean containsAttachment, final List<MsgObject> attachments){
            if(containsAttachment){
                final MessageObject messageObject = new MessageObject();
                List<String> files = new ArrayList<>();
                for(int i=0; i<attachments.size(); i++){
                    files.add(attachments.get(i).file);
                }
                messageObject.files = files;
                // The id is "val" followed by a random double in [0,1); the server must echo it
                // back as its whole reply before uploads start.
                messageObject.id = "val"+Math.random();
                messageObject.message = msg;
                messageObject.type = TYPES.FILE_MESSAGE;

                        // once the server acknowledges the message id, upload the attachments
                        ClientListener listener= new ClientListener(){
                            @Override
                            public void onServerResponseReceived(String string, String filePath, ClientManager clientManager) {
                                try {
                                    JSONObject response = new JSONObject(string);
                                    // string is the JSON built in sendTextMessage, so "response"
                                    // holds the server reply with line breaks removed; only an
                                    // exact match with the id starts the uploads, and any other
                                    // reply is ignored.
                                    if(response.getString("response").equals(messageObject.id)) {
                                        // send all files
                                        Log.e("client", "hello sire ack:"+string);
                                        // One thread runs the uploads one after another in
                                        // attachment order; shutdown lets the queued uploads
                                        // finish and then lets the thread end.
                                        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
                                        for (int i = 0; i < attachments.size(); i++) {
                                            final int index = i;
                                            // A fresh manager per attachment keeps each file's
                                            // progress, speed and error separate; it is the one
                                            // handed to the caller in Uploader.run.
                                            client.ClientManager m = new client.ClientManager(ClientManager.this.owner);
                                            ClientManager.Uploader uploader = m.getUploader(attachments.get(index),true);
                                            executor.execute(uploader);
                                        }
                                        executor.shutdown();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                            // A separate client carries the ack listener, so the listener field of
                            // this client is left unchanged.
                            client ackClient = new client(client.this.caller, client.this.ip, client.this.port);
                            ackClient.listener = listener;
                            String msgJson = new Gson().toJson(messageObject);
                            Log.e("Client","file msg="+msgJson);
                            // The JSON is passed as both the payload and the echoed "message"
                            // value.
                            ackClient.sendTextMessage(ackClient,msgJson);
            }else{
                // Plain text goes out on this manager, so the reply reaches this client's listener
                // or its caller.
                MessageObject messageObject = new MessageObject();
                messageObject.type = TYPES.TXT_MESSAGE;
                messageObject.message = msg;
                String stringFromClient = new Gson().toJson(messageObject);
                sendTextMessage(stringFromClient,msg);
            }
        }

        /**
         * Blocks the calling thread for one full round trip: connect, write msgFromClient as
         * UTF-8, close output, read until the server closes, then report. Connection failures are
         * printed and swallowed, so no callback is made.
         */
        private void sendTextMessage(final String msgFromClient,final String msg ){
            try{
        Socket sock = null;
        try {
            sock = new Socket(ip,port);
            DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
            byte[] data = msgFromClient.getBytes("UTF-8");
            dos.write(data, 0, data.length);
            dos.flush();
            // Shutting down output sends end-of-stream, which lets the server see the message is
            // complete while the socket stays open for the reply.
            sock.shutdownOutput();
            // server - to read response back

            String temp=""; //will contain the final string received from server
            BufferedReader in  =  new  BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
            String line = null;
            // Lines are joined without separators, so a reply "a\nb" becomes "ab".
            while ((line =  in.readLine()) != null) {
                temp = temp + line;
            }
            Log.e("client","sendin msg"+msg);
            if(!isPrivate) {
                JSONObject json = new JSONObject();
                try {
                    json.put("response", temp);
                    json.put("message", msg);
                    // With no listener set on the owner, caller must implement ClientListener or the
                    // cast throws.
                    if(owner.listener==null){
                        client.ClientListener cListener = (client.ClientListener) caller;
                        cListener.onServerResponseReceived(json.toString(),null,ClientManager.this);
                    }else{
                        owner.listener.onServerResponseReceived(json.toString(),null,ClientManager.this);
                    }
                    Log.e("client", "response msg" + json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sock.shutdownInput();
        } catch (UnknownHostException e) {
            System.out.println("error! unknown host"+ip);
        } catch (IOException e) {
            System.out.println("error! exception "+e);
        } finally {
            if(sock!=null) {
                try {
                    sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
            }catch(NullPointerException e){
            e.printStackTrace();
        }}

        private void sendTextMessage(String msg){
        }

        public client getClient(){
            return owner;
        }
        private Uploader getUploader(MsgObject msgObject,Boolean isFile){
            return new Uploader(msgObject, isFile);
        }

        /**
         * Runs on the executor thread for one attachment: it first hands the attachment JSON, the
         * file's absolute path and this manager to the caller, so the caller can attach a
         * ProgressListener, and then streams the file.
         */
        private class Uploader implements Runnable{

            FileInputStream fileInputStream;
            File f;
            String msg;
            Boolean isFile;
            MsgObject msgObject;
            Long fileSize;
            int total;
            Long start_time;
            Long total_read;
            DataOutputStream dos;
            byte[] buffer;
            int bufferSize, bytesAvailable, bytesRead;
            /**
             * The attachment is serialized here, so the JSON header reflects msgObject as it was
             * when the Uploader was built.
             */
            public Uploader(MsgObject msgObject, Boolean isFile) {
                this.msgObject = msgObject;
                this.isFile = isFile;
                f = new File(msgObject.file);
                msg = new Gson().toJson(msgObject);
            }
            @Override
            public void run() {
                // Unlike sendTextMessage, this always goes to caller and ignores owner.listener.
                if(!isPrivate) {
                    ClientListener cListener = (ClientListener) caller;
                    cListener.onServerResponseReceived(msg, f.getAbsolutePath(), ClientManager.this.manager);
                }
                if(isFile) {
                    fileUpload(msgObject);
                }
            }

            /**
             * The receiver must read the three separator-ended header fields and then take exactly
             * the stated number of bytes; closing dos ends the stream after the last chunk.
             */
            private void fileUpload(final MsgObject msgObject){
                // connecting socket
                Socket sock = null;
                try {
                    sock = new Socket(ip,port);
                    fileInputStream = new FileInputStream(f.getAbsoluteFile());

                    String fileName = msgObject.altname;
                    fileSize = f.length();

                    dos = new DataOutputStream(sock.getOutputStream());

                    // Header is size, name and the attachment JSON in UTF-8, each followed by the literal
                    // separator Server.Sep; the raw file bytes follow right after the last separator.
                    dos.write(("" + fileSize + Server.Sep + fileName + Server.Sep + msg + Server.Sep).getBytes("UTF-8"));
                    dos.flush();

                    System.out.println("file= " + fileName);
                    bytesAvailable = fileInputStream.available();
                    System.out.println("buffer size:"+bytesAvailable+"  file size= "+fileSize);
                    // Reads and writes in chunks of up to 5120 bytes, flushing each, so progress
                    // follows the bytes handed to the socket.
                    bufferSize = 5 * 1024;
                    buffer = new byte[bufferSize];

                    total_read = 0L;
                    bytesRead = 0;
                    start_time = System.currentTimeMillis();
                    while ((bytesRead = fileInputStream.read(buffer))> 0){
                        dos.write(buffer, 0, bytesRead);
                        dos.flush();
                        total_read = total_read+bytesRead;
                        // Bytes per elapsed millisecond times 0.9765625; for example, 51200 bytes
                        // after 100 ms gives 512 × 0.9765625 = 500. If under one millisecond has
                        // passed, the float division gives infinity and the cast yields
                        // Integer.MAX_VALUE.
                        speed = (int) ((((float)total_read)/ (System.currentTimeMillis() - start_time )) * 0.9765625f);//kb
                        // For example, 2560 of 10240 bytes gives 25; an empty file never enters
                        // the loop, so progress stays 0.
                        progress = (int)(((float)total_read/(float)fileSize)*100);
                        if(!isPrivate && progressListener!=null) progressListener.onProgressReceived(progress);
                    }
                    Log.e("client","bytes sent: "+total_read+" filesize="+fileSize);

                    fileInputStream.close();
                    dos.close();
                    System.out.println("DebugFile is written");
                } catch (IOException e) {
                    // The error is stored, so a listener attached later still sees it.
                    error = e.getMessage();
                    if(progressListener!=null) {
                        progressListener.onErrorOccurred(e.getMessage());
                    }
                } finally {
                    try {
                        if(fileInputStream!=null)
                            fileInputStream.close();
                        if(sock!=null)
                            sock.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    Socket sock ;
    public int maxBufferSize=  1024;
    int port;
    /**
     * Opens a socket kept in sock and reports whether the connection succeeded; the send paths
     * above open their own local sockets and do not use it.
     */
    public Boolean setUpClient() {
        Boolean state = false ;
        try {
            sock = new Socket(ip,port);
            state = true;
        }catch (UnknownHostException e) {
            System.out.println("error! unknown host"+ip);
        } catch (IOException e) {
            System.out.println("error! exception ");
        }
        return state;
    }

    public Socket getSock() {
        return sock;
    }

    /**
     * Each call uses a new ClientManager, so progress and error never carry over between messages.
     */
    public void sendMsg(final String msg, final Boolean containsAttachment, final List<MsgObject> attachments){
        new ClientManager(this).sendMsg(msg,containsAttachment,attachments);
    }

    /**
     * Used for the id message, where manager is also the client this is called on, so that
     * client's listener gets the reply.
     */
    private void sendTextMessage(client manager, String msgFromClient){
        new ClientManager(manager).sendTextMessage(msgFromClient,msgFromClient);
    }
}

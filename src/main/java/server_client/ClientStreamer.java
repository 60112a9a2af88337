/*
 * Sends a file's raw bytes over an already connected socket in chunks of up to 1024 bytes, with no
 * header or length prefix. A static AtomicBoolean lets one stream run at a time across all
 * instances, and getIsBeingUsed exposes that state. When the transfer ends or fails, the file and
 * the socket's output stream are closed and the flag is cleared.
 */
package server_client;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientStreamer {
    Socket sock = null;
    DataOutputStream dos = null;
    FileInputStream fileInputStream = null;
    int bytesRead, bufferSize, bytesAvailable;
    byte[] buffer;
    private final String REQ_SEND = "REQ!@#$$#55@";
    /**
     * Static, so every instance shares it; the compareAndSet in stream admits one caller at a
     * time.
     */
    private static final AtomicBoolean isBeingUsed = new AtomicBoolean(false);

    public ClientStreamer(Socket sock){
        this.sock = sock;
        }

    public Boolean getIsBeingUsed(){
        return isBeingUsed.get();
    }

    public void stream(final File file){
        // When the flag is already set, the method returns at once without opening the file or
        // sending anything.
        if(isBeingUsed.compareAndSet(false, true)) {
                    try {
                        dos = new DataOutputStream(sock.getOutputStream());
                        fileInputStream = new FileInputStream(file);
                        Long fileSize = file.length();
                        bytesAvailable = fileInputStream.available();
                        bufferSize = 1024;
                        buffer = new byte[bufferSize];
                        bytesRead = 0;
                        int total_read = 0;
                        int total = 0;
                        Long available = fileSize;
                        do {

                            Log.e("client stream","starting stream"+available);
                            available = fileSize - total_read;
                            bufferSize = 1024;
                            buffer = new byte[bufferSize];
                            total = 0;
                            // fill the buffer until it is full or the file ends
                            do {
                                // A read may return fewer bytes than asked, so this keeps reading
                                // at offset total until the 1024-byte buffer is full or read
                                // returns -1 at end of file.
                                bytesRead = fileInputStream.read(buffer, total, bufferSize - total);
                                if(bytesRead > 0) {
                                    total += bytesRead;
                                    total_read += bytesRead;
                                }
                                if(total < bufferSize){
                                    System.out.println("here is the flaw client"+bytesRead);
                                }
                            }
                            while (total < bufferSize && bytesRead > 0);
                            // Only total bytes go out, so a short last chunk carries no padding. A
                            // 2500-byte file goes as 1024, 1024 and 452; for exactly 2048 bytes a
                            // third pass reads -1 at once and writes zero bytes before the loop
                            // ends.
                            dos.write(buffer, 0, total);
                            dos.flush();

                        } while (bytesRead > 0);

                        System.out.println("bytes sent: " + total_read);
                        System.out.println("DebugFile is written");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if(fileInputStream!=null)
                                fileInputStream.close();
                            // Closing the stream from Socket.getOutputStream also closes the
                            // socket, so this instance cannot stream again.
                            if(dos!=null)
                                dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Cleared in finally, so a failed transfer still frees the flag for the
                        // next caller.
                        isBeingUsed.set(false);
                    }

        }
    }
}

/*
 * Serves the files in selectedFiles over minimal HTTP. listenForClient binds main.streamPort,
 * accepts connections without end and hands each socket to its own thread. serve reads the request
 * line and headers, finds a file by its name and writes a 404, a 200 with the whole file or a 206
 * with the requested byte range, then closes. isRunning is true while the accept loop runs and
 * false once it ends with an IOException.
 */
package server_client;

import android.net.Uri;
import android.util.Log;

import com.app.soorya_lp.qiks.Activities.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Small HTTP server on main.streamPort: GET /<file name> serves a file of selectedFiles, whole or a
 * Range of it.
 */
public class ServerStreamer {
    public static boolean isRunning = false;
    /**
     * Static, so files listed here are served by any thread; only names are compared, not paths.
     */
    public static List<File> selectedFiles = new ArrayList<>();

    public void listenForClient(){
        try {
            ServerSocket serverSocket = new ServerSocket(main.streamPort);
            isRunning = true;
            while (true) {
                final Socket sock = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(sock);
                    }
                }).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        isRunning = false;
    }

    private void serve(Socket sock){
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
            String line = in.readLine();
            if (line == null) { sock.close(); return; }
            String range = null;
            // Headers are read up to the blank line. Only a "Range: bytes=" header is kept, and
            // the last one wins.
            for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine()) {
                if (h.toLowerCase().startsWith("range:") && h.substring(6).trim().startsWith("bytes=")) range = h.substring(6).trim();
            }
            // the path may hold raw spaces: take what lies between the method and the version
            String name = Uri.decode(line.substring(line.indexOf(' ') + 2, line.lastIndexOf(' ')));
            File file = null;
            for (File f : selectedFiles) {
                // With duplicate names, the last match in the list is served.
                if (f.getName().equals(name)) file = f;
            }
            OutputStream out = sock.getOutputStream();
            if (file == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            } else {
                // Without a Range header the whole file is sent: for len 1000, bytes 0 to 999.
                long len = file.length(), start = 0, end = len - 1;
                if (range != null) {
                    // The -1 limit keeps an empty trailing part. With len 1000: "bytes=100-" gives
                    // 100 to 999; "bytes=-300" gives the last 300, 700 to 999, and a suffix longer
                    // than the file starts at 0; "bytes=100-199" gives 100 to 199, with the end
                    // capped at 999.
                    String[] r = range.substring(6).split("-", -1);
                    if (r[0].trim().length() == 0) start = Math.max(0, len - Long.parseLong(r[1].trim()));
                    else start = Long.parseLong(r[0].trim());
                    if (r[0].trim().length() > 0 && r[1].trim().length() > 0) end = Math.min(end, Long.parseLong(r[1].trim()));
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                // Content-Length is end - start + 1, so range 100-199 declares 100 bytes.
                String head = (range == null ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + len + "\r\n")
                        + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\nContent-Length: " + (end - start + 1)
                        + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n";
                out.write(head.getBytes("UTF-8"));
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                raf.seek(start);
                byte[] buffer = new byte[8192];
                long left = end - start + 1;
                int read;
                // Each read is capped at the bytes still owed, and the loop stops early if the
                // file ends first.
                while (left > 0 && (read = raf.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                    out.write(buffer, 0, read);
                    left -= read;
                }
                raf.close();
            }
            out.flush();
            sock.close();
        } catch (Exception e) {
            Log.e("ServerStreamer", "stream ended: " + e);
        }
    }
}

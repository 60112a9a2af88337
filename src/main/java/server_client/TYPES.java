/*
 * String constants for message kinds, "txt" for text and "file" for files.
 */
package server_client;

public class TYPES {
    public static final String TXT_MESSAGE = "txt";
    public static final String FILE_MESSAGE = "file";
}

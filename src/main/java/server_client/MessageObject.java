/*
 * Data holder that Gson fills from a JSON message in Server; fields absent from the JSON keep
 * these defaults.
 */
package server_client;

import java.util.ArrayList;
import java.util.List;

public class MessageObject {
        public String type = TYPES.TXT_MESSAGE;
        public String id ="";
        public List<String> files = new ArrayList<>();
        public String message ="";

        public MessageObject(){}
    }

/*
 * Holds the name list that Gson fills from the login answer's data field; getData returns the list
 * itself, and null if the answer has no data.
 */
package dornetra.punjabivideo.whatsappstatus.Model;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * The login response: the names of the images on the media server.
 */
@Keep
public class MyDp {

    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}

/*
 * Title and url pair that Gson saves and restores by field name.
 */
package com.evvitra.parentalcontrolbrowser;

import java.io.Serializable;

public class Tab implements Serializable {
    String title, url;

    Tab(String title, String url){
        this.title = title;
        this.url = url;
    }
}

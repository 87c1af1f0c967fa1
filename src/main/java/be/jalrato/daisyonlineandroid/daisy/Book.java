/*
 * When constructed, logs the MIME type of each resource of the given content at error level.
 */
package be.jalrato.daisyonlineandroid.daisy;

import android.util.Log;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;

public class Book {
    public Book(Content content){
        for (Resource resource: content.getResources()){
            Log.e("resource",resource.getMimeType());
        }
    }
}

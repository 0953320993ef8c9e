// Stand-in for ChatKit's content-type marker (com.github.stfalcon:chatkit is not served here).
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /** A message that carries an image; a null URL means it has none. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}

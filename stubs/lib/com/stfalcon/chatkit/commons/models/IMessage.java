// Stand-in for ChatKit's message model (com.github.stfalcon:chatkit is not served here).
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}

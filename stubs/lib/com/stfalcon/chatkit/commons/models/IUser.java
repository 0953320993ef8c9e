// Stand-in for ChatKit's user model (com.github.stfalcon:chatkit is not served here).
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}

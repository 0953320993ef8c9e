/*
 * Chat user for the chat UI's IUser contract. The constructor fixes the id, name, avatar, an
 * online flag and the app's own user object, and the getters return the id, name and avatar
 * unchanged.
 */
package com.model.chat;

import com.stfalcon.chatkit.commons.models.IUser;

public class User implements IUser {


    private String id;
    private String name;
    private String avatar;
    private boolean online;
    /**
     * Written with its full package name because this class is also called User and would
     * otherwise hide com.model.User.
     */
    private com.model.User original;

    public User(String id, String name, String avatar, com.model.User original, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.original = original;
        this.online = online;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}

package com.model.chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * Chat message with an id, sender, text and timestamp. The image and voice parts are optional, and
 * getImageUrl() treats a null image as no image.
 */
public class Message implements IMessage, MessageContentType.Image, MessageContentType {

    private String id;
    private Date createdAt;
    private String text;
    private User user;

    private Image image;
    private Voice voice;

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getImageUrl() {
        // Returns null when no image is attached; otherwise the URL of the image.
        return image == null ? null : image.url;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * These fields are private, but Message can still read them because Voice and Image are nested
     * classes.
     */
    public static class Voice {
        private int duration;
        private String url;
    }

    public static class Image {
        private String url;
    }
}

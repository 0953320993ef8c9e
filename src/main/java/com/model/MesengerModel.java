/*
 * Summarises a conversation entry with an avatar id, a name, a location, another id and the last
 * MesDetailModel, and @Keep stops it from being removed when the code is shrunk.
 */
package com.model;

import androidx.annotation.Keep;

@Keep
public class MesengerModel {
    private String idAvata;
    /**
     * Reached through two accessor pairs, getLast_message/setLast_message and
     * getLastmes/setLastmes, which all read or write this one field, so a value set under one name
     * is read back under the other.
     */
    private MesDetailModel last_message;
    private String location;
    private String name;
    private String idFr;

    public MesengerModel() {
    }

    public String getIdAvata() {
        return idAvata;
    }

    public MesDetailModel getLast_message() {
        return last_message;
    }

    public MesDetailModel getLastmes() {
        return last_message;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public void setIdAvata(String idAvata) {
        this.idAvata = idAvata;
    }

    public void setLast_message(MesDetailModel last_message) {
        this.last_message = last_message;
    }

    public void setLastmes(MesDetailModel last_message) {
        this.last_message = last_message;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdFr() {
        return idFr;
    }

    public void setIdFr(String idFr) {
        this.idFr = idFr;
    }

    /**
     * Leaves idFr out and nests the message's own toString output for last_message.
     */
    @Override
    public String toString() {
        return "MesengerModel{" +
                "location='" + location + '\'' +
                ", last_message=" + last_message +
                ", name='" + name + '\'' +
                ", idAvata='" + idAvata + '\'' +
                '}';
    }
}

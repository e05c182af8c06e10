/*
 * Channel entry with an id, a name and a subscription flag. Equality and hashing use the id and
 * the flag, and ordering parses the id as an integer.
 */
package jp.co.syvovio.news24.data.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ChannelModel implements Serializable, Comparable<ChannelModel> {

    private String channel_id;
    private String channel_name;
    private boolean subscribed;


    public ChannelModel(String channel_id, boolean subscribed) {
        this.channel_id = channel_id;
        this.subscribed = subscribed;
    }

    /**
     * Leaves subscribed false and the name null.
     */
    public ChannelModel(String channel_id) {
        this.channel_id = channel_id;
    }

    public ChannelModel() {
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }


    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public String toString() {
        return "ChannelModel{" +
                "channel_id='" + channel_id + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", subscribed=" + subscribed +
                '}';
    }

    /**
     * Ignores channel_name: two channels with the same id and flag are equal whatever their names,
     * while the same id with different flags is not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelModel that = (ChannelModel) o;
        return subscribed == that.subscribed && (channel_id != null ? channel_id.equals(that.channel_id) :
                that.channel_id == null);
    }

    /**
     * Built from the same fields as equals, so equal channels hash alike.
     */
    @Override
    public int hashCode() {
        int result = channel_id != null ? channel_id.hashCode() : 0;
        return 31 * result + (subscribed ? 1 : 0);
    }

    /**
     * Orders by number, not by text: ids "12" and "3" give 12 - 3 = 9, so "3" comes first. Both
     * ids must parse as decimal ints; a null or non-numeric id throws NumberFormatException.
     */
    @Override
    public int compareTo(@NonNull ChannelModel o) {
        final int compareId = Integer.valueOf(o.getChannel_id());
        final int thisId = Integer.valueOf(getChannel_id());
        return thisId - compareId;
    }
}

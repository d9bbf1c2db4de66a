/*
 * Holds one push message and carries it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the fields in the same order and with the same types,
 * and CREATOR rebuilds instances through that constructor. The remaining methods give plain field
 * access.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push message as stored in the push_notifications table. The id is the table's primary key:
 * 0 until the row is inserted, then the row id given by PushNotificationsDAO.insert.
 */
public class PushNotification implements Parcelable {

    private long id;
    private String title;
    private String description;
    private String messageId;
    private String messageType;
    /**
     * False for a new instance; it travels through a Parcel as an int, 1 for true and 0 for false.
     */
    private boolean read;
    /** Epoch milliseconds. */
    private long sentTime;
    private String senderId;
    /** The message's data map as JSON text (see StringMapConverter). */
    private String data;
    private String clickAction;

    public PushNotification() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added at the same position in the other, or every later field is read from the wrong
     * bytes.
     */
    protected PushNotification(Parcel in) {
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        messageId = in.readString();
        messageType = in.readString();
        // Any value other than 1 reads back as unread.
        read = in.readInt() == 1;
        sentTime = in.readLong();
        senderId = in.readString();
        data = in.readString();
        clickAction = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(messageId);
        dest.writeString(messageType);
        dest.writeInt(read ? 1 : 0);
        dest.writeLong(sentTime);
        dest.writeString(senderId);
        dest.writeString(data);
        dest.writeString(clickAction);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances, so renaming it or
     * making it non-static breaks unparceling.
     */
    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @Override
        public PushNotification[] newArray(int size) {
            // The array starts with every slot null; the platform fills it.
            return new PushNotification[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }
}

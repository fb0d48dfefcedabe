/*
 * Maps one row of the receiverphone table: a phone number, which a unique index keeps to one row,
 * with a comment, an active flag, the alarm send time and the location-sending settings.
 * Enum-valued settings are stored as their int persistent values, with -1 standing for null. The
 * alarm flag is stored as a millisecond timestamp, where 0 means not sent.
 */
package com.bridelor.simchangealarm2.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bridelor.core.loctrk.LocTrkLocationRepresent;
import com.bridelor.simchangealarm2.settings.SendLocationType;

/**
 * daoClass makes OrmLite create ReceiverPhoneDAO when it builds a DAO for this class.
 */
@DatabaseTable(tableName = "receiverphone", daoClass = ReceiverPhoneDAO.class)
public class ReceiverPhone {
    /**
     * These names are shared by the annotations below and by ReceiverPhoneDAO, which orders by _id
     * and looks rows up by phone_number.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_ALARM_SENDED = "alarm_sended";
    public static final String COLUMN_SEND_PARAMS_INHERIT = "send_params_inherit";
    public static final String COLUMN_SEND_LOCATION_TYPE = "send_location_type";
    public static final String COLUMN_SEND_LOCATION_PERIOD = "send_location_period";
    public static final String COLUMN_SEND_LOCATION_REPRESENT = "send_location_represent";

    /**
     * SQLite assigns the id on insert, and a new object keeps the Java default 0 until it is
     * created in the table.
     */
    @DatabaseField(generatedId = true,columnName = COLUMN_ID,dataType = DataType.INTEGER)
    private int mId;

    /**
     * Because of the unique index, inserting a second row with an existing phone number fails.
     */
    @DatabaseField(uniqueIndex = true,columnName = COLUMN_PHONE_NUMBER,dataType = DataType.STRING)
    private String mPhoneNumber;

    @DatabaseField(columnName = COLUMN_COMMENT,dataType = DataType.STRING)
    private String mComment;

    @DatabaseField(columnName = COLUMN_ACTIVE,dataType = DataType.BOOLEAN)
    private boolean mActive;

    /**
     * Millisecond time of the alarm send, or 0 when none was recorded.
     */
    @DatabaseField(columnName = COLUMN_ALARM_SENDED,dataType = DataType.LONG)
    private long mAlarmSended;

    @DatabaseField(columnName = COLUMN_SEND_PARAMS_INHERIT,dataType = DataType.BOOLEAN)
    private boolean mSendParamsInherit;

    /**
     * Holds SendLocationType's persistent value, or -1 for null. A row built without the setter
     * keeps the Java default 0, which the getter passes to valueOf instead of treating as null.
     */
    @DatabaseField(columnName = COLUMN_SEND_LOCATION_TYPE,dataType = DataType.INTEGER)
    private int mSendLocationType;

    @DatabaseField(columnName = COLUMN_SEND_LOCATION_PERIOD,dataType = DataType.LONG)
    private long mSendLocationPeriod;

    /**
     * Same encoding as the location type: LocTrkLocationRepresent's persistent value, or -1 for
     * null.
     */
    @DatabaseField(columnName = COLUMN_SEND_LOCATION_REPRESENT,dataType = DataType.INTEGER)
    private int mSendLocationRepresent;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public long getAlarmSended() {
        return mAlarmSended;
    }

    /**
     * Any stored value above 0 counts as sent, so a 0 or a negative value given to the long setter
     * reads as not sent.
     */
    public boolean isAlarmSended() {
        return (getAlarmSended()>0);
    }

    public void setAlarmSended(long alarmSended) {
        mAlarmSended = alarmSended;
    }

    /**
     * true stores the current System.currentTimeMillis, and false stores 0, which isAlarmSended
     * reads as not sent.
     */
    public void setAlarmSended(boolean alarmSended) {
        mAlarmSended = (alarmSended ? System.currentTimeMillis() : 0);
    }

    public boolean isSendParamsInherit() {
        return mSendParamsInherit;
    }

    public void setSendParamsInherit(boolean sendParamsInherit) {
        mSendParamsInherit = sendParamsInherit;
    }

    public SendLocationType getSendLocationType() {
        // Any negative stored value, such as the -1 written for null, decodes to null; every other
        // value goes through SendLocationType.valueOf.
        return (mSendLocationType < 0 ? null : SendLocationType.valueOf(mSendLocationType));
    }

    public void setSendLocationType(SendLocationType sendLocationType) {
        // null is written as -1 so that getSendLocationType returns null again on read.
        this.mSendLocationType = (sendLocationType != null ? sendLocationType.getPersistentValue() : -1);
    }

    public long getSendLocationPeriod() {
        return mSendLocationPeriod;
    }

    public void setSendLocationPeriod(long sendLocationPeriod) {
        this.mSendLocationPeriod = sendLocationPeriod;
    }

    public LocTrkLocationRepresent getSendLocationRepresent() {
        // Decodes like getSendLocationType: a negative value gives null, any other value goes
        // through valueOf.
        return (mSendLocationRepresent < 0 ? null : LocTrkLocationRepresent.valueOf(mSendLocationRepresent));
    }

    public void setSendLocationRepresent(LocTrkLocationRepresent sendLocationRepresent) {
        this.mSendLocationRepresent = (sendLocationRepresent != null ? sendLocationRepresent.getPersistentValue() : -1);
    }
}//class ReceiverPhone

package com.bririra.childscreen;

/**
 * Plain holder for one row of the time_change table: a signed number of minutes added to a
 * child's allowance between dateStart and dateEnd (epoch milliseconds). dateRecord is when it was
 * recorded, and the log event that tells of it carries the same date.
 */
public class TimeChange {
    private int id; //id (PRIMARY KEY)
    private int childId; //child whose allowance changes
    /**
     * This is the key that pairs the change with its log event. Changing it on edit loses the
     * change when it is opened again from the logbook.
     */
    private long dateRecord; //time the change was recorded
    /**
     * As ScreenTimeChangeActivity saves them, dateStart is 00:00:00 of the first day and dateEnd
     * is 23:59:59 of the last.
     */
    private long dateStart; //start of the period the change applies to
    private long dateEnd; //end of the period the change applies to
    private int value; //minutes added (negative to take away)
    private String comment; //why the time changes

    /**
     * Built empty and filled through setters. The id stays 0 unless setId is called.
     */
    public TimeChange() {
    }
    /******* Set Methods********/
    public void setId(int id) {this.id = id;}

    public void setChildId(int childId) {this.childId = childId;}

    public void setDateRecord(long dateRecord) {this.dateRecord = dateRecord;}

    public void setDateStart(long dateStart) {this.dateStart = dateStart;}

    public void setDateEnd(long dateEnd) {this.dateEnd = dateEnd;}

    public void setValue(int value) {this.value = value;}

    public void setComment(String comment) {this.comment = comment;}
    /******* Get Methods********/
    public int getId() {return this.id;}

    public int getChildId() {return this.childId;}

    public long getDateRecord() {return this.dateRecord;}

    public long getDateStart() {return this.dateStart;}

    public long getDateEnd() {return this.dateEnd;}

    public int getValue() {return this.value;}

    public String getComment() {return this.comment;}
}

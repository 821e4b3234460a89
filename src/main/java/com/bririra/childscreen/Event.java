package com.bririra.childscreen;

/**
 * Plain holder for one row of the log table; the date is in epoch milliseconds and the child id
 * may be DBHandler.ALL_CHILDREN or DBHandler.NO_CHILD.
 */
public class Event {
    private int id; //id (PRIMARY KEY)
    private long date; //time of the event
    private int childId; //child the event is about
    private String eventLog; //text of the event

    /**
     * New events are built with id 0 before addEvent stores them. The id has no setter, so it is
     * fixed here.
     */
    public Event(int id, long date, int childId, String eventLog) {
        this.id = id;
        this.date = date;
        this.childId = childId;
        this.eventLog = eventLog;
    }
    /******* Set Methods********/
    public void setDate(long date) {
        this.date = date;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public void setEventLog(String eventLog) {
        this.eventLog = eventLog;
    }
    /******* Get Methods********/
    public int getId() {return this.id;}

    public long getDate() {return this.date;}

    public int getChildId() {return this.childId;}

    public String getEventLog() {return this.eventLog;}
}

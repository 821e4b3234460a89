/*
 * Holds one vacation: an id plus start and end times in epoch milliseconds. The list adapter
 * treats a time of 0 as a date that has not been entered yet.
 */
package com.bririra.childscreen;

public class Vacation {

    //private variables
    private int id;
    /**
     * The adapter sets this to 00:00:00 on the chosen day and sets vacationEnd to 23:59:59, so a
     * one-day vacation covers the whole day.
     */
    private long vacationStart;
    private long vacationEnd;

    // Empty constructor
    public Vacation(){

    }
    // constructor
    public Vacation(int id, long start, long end){
        this.id = id;
        this.vacationStart = start;
        this.vacationEnd = end;
    }

    // getting ID
    public int getId(){
        return this.id;
    }

    // setting id
    public void setId(int id){
        this.id = id;
    }

    // getting vacationStart
    public long getVacationStart(){
        return this.vacationStart;
    }

    // setting vacationStart
    public void setVacationStart(long vacationStart){
        this.vacationStart = vacationStart;
    }

    // getting vacationEnd
    public long getVacationEnd(){
        return this.vacationEnd;
    }

    // setting vacationEnd
    public void setVacationEnd(long vacationEnd){
        this.vacationEnd = vacationEnd;
    }
}
